package app.ai;

/**
 * Outcome flag plus message text; the flag, not the text, tells success from failure.
 */
public final class StatusMessage {
    public final String message;
    public final boolean ok;

    public StatusMessage(String message, boolean ok) {
        r.f_2.e(message, "message");
        this.ok = ok;
        this.message = message;
    }
}
