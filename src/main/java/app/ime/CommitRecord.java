/*
 * Immutable record of one commit: its timestamp, a map of clause texts, a CommitStatus outcome and
 * a committed flag, all set once in the constructor.
 */
package app.ime;

import java.util.Map;

/** A commit's time, clause texts and outcome. */
public final class CommitRecord {
    public final long timestamp;
    public final Map clauseTexts;
        public final CommitStatus status;
    public final boolean committed;

    public CommitRecord(long timestamp, String engineBest, Map clauseTexts, CommitStatus status, boolean committed) {
        this.timestamp = timestamp;
        this.clauseTexts = clauseTexts;
        this.status = status;
        this.committed = committed;
    }

}
