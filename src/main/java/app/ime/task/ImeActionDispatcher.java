package app.ime.task;

/**
 * Marker interface for the candidate strip's listener; implemented by TypoFreeIME. The strip's
 * actions (ImeActionTask, SlotSelectTask, WordSelectTask) cast it to TypoFreeIME.
 */
public interface ImeActionDispatcher {
}
