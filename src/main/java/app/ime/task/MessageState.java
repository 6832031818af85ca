/*
 * Strip mode carrying a message text and a pinned flag; UiTask kind 0 resets it to idle.
 */
package app.ime.task;

public final class MessageState extends StripMode {
    public final String text;
    public final boolean pinned;

    public MessageState(String text, boolean pinned) {
        this.text = text;
        this.pinned = pinned;
    }
}
