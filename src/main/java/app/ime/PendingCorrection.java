/*
 * Mutable holder for a correction awaiting resolution: the committed text, the final text, the
 * CandidateEntry it follows, and a timestamp; only state cannot be reassigned.
 */
package app.ime;

public final class PendingCorrection {
    public String committed;
    public String finalText;
    public final CandidateEntry state;
    public long timestamp;

    public PendingCorrection(String committed, String finalText, CandidateEntry state, long timestamp) {
        this.committed = committed;
        this.finalText = finalText;
        this.state = state;
        this.timestamp = timestamp;
    }
}
