package app.ime.task;

/**
 * Marker interface for the candidate strip's listener; implemented by TypoFreeIME. The strip's
 * actions (ImeActionTask, CursorMoveTask, CursorOffsetTask) cast it to TypoFreeIME.
 */
public interface ImeActionDispatcher {
}
