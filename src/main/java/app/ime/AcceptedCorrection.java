/*
 * Payload that carries a HashMap of clause texts as one variant of CompletionPayload; equals,
 * hashCode and toString all come from that map alone, so two instances holding equal maps compare
 * equal.
 */
package app.ime;

import app.draw.CompletionPayload;
import java.util.HashMap;

public final class AcceptedCorrection extends CompletionPayload {
    /**
     * The map is compared by content, so changing it after the payload has been put in a hashed
     * collection changes its hash.
     */
    public final HashMap clauseTexts;

    public AcceptedCorrection(HashMap clauseTexts) {
        this.clauseTexts = clauseTexts;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AcceptedCorrection)) return false;
        AcceptedCorrection other = (AcceptedCorrection) obj;
        if (!this.clauseTexts.equals(other.clauseTexts)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.clauseTexts.hashCode();
    }

    @Override
    public final String toString() {
        return "Accepted(clauseTexts=" + this.clauseTexts + ")";
    }
}
