package app.ime;

/** Recognized languages for the input. */
public enum Language { CHINESE, ENGLISH }
