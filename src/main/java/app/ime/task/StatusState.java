/*
 * Strip mode holding one status text; ImeActionTask and UiTask create it.
 */
package app.ime.task;

public final class StatusState extends StripMode {
    public final String text;

    public StatusState(String text) {
        this.text = text;
    }
}
