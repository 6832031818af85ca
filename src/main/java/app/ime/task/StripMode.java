package app.ime.task;

/**
 * What the candidate strip shows: IdleState, ModelState, RecordingState (dictation), StatusState or
 * MessageState. The voice panel follows the same modes.
 */
public abstract class StripMode {
}
