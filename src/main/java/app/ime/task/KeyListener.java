package app.ime.task;

/**
 * Marker interface for the soft keyboard's listener; implemented by TypoFreeIME. KeyboardView
 * casts it to TypoFreeIME for every key except SHIFT and SYMBOLS.
 */
public interface KeyListener {
}
