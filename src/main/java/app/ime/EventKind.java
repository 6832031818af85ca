package app.ime;

/** Input event kind. */
public enum EventKind { KEY_DOWN, FLAGS_CHANGED, POINTER }
