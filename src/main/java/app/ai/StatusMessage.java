/*
 * A result message with an ok flag; a null message is rejected at construction.
 */
package app.ai;

public final class StatusMessage {
    public final String message;
    public final boolean ok;

    public StatusMessage(String message, boolean ok) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.ok = ok;
        this.message = message;
    }
}
