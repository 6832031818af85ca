package app.ime.task;

/**
 * Marker interface. MicButtonView casts its listener to TypoFreeIME before every call.
 */
public interface ActionListener {
    /** Listener of the voice input panel; implemented by TypoFreeIME. */

}
