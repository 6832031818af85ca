/*
 * Immutable record of a timestamp with label and detail text. Label and detail are not
 * null-checked.
 */
package app.ime;

public final class ChipRequest {
    public final long timestamp;
    public final String label;
    public final String detail;

    public ChipRequest(int state, long timestamp, String label, String detail) {
        this.timestamp = timestamp;
        this.label = label;
        this.detail = detail;
    }
}
