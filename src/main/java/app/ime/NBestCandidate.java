/*
 * Value type for one N-best entry; all three fields take part in equals, hashCode and toString, so
 * candidates differing only in score are distinct.
 */
package app.ime;

import java.util.List;
import java.util.Objects;

/**
 * One N-best candidate: its [text], [score] and [spans].
 */
public final class NBestCandidate {
    public final String text;
    public final double score;
    public final List spans;

    public NBestCandidate(String text, double score, List spans) {
        this.text = text;
        this.score = score;
        this.spans = spans;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;

        if (!(other instanceof NBestCandidate)) return false;
        NBestCandidate bestCandidate = (NBestCandidate) other;
        if (!Objects.equals(text, bestCandidate.text)) return false;

        // Double.compare counts NaN equal to itself and 0.0 different from -0.0, unlike ==, which
        // matches Double.hashCode.
        if (Double.compare(score, bestCandidate.score) != 0) return false;
        if (!Objects.equals(spans, bestCandidate.spans)) return false;

        return true;
    }

    /**
     * Folds text, score and spans in that order: ((31·h(text) + h(score))·31) + h(spans); text and
     * spans must be non-null.
     */
    public final int hashCode() { int textHash = text.hashCode() * 31; int scoreHash = (Double.hashCode(score) + textHash) * 31; return spans.hashCode() + scoreHash; }

    public final String toString() { return "NBestCandidate(text=" + this.text + ", score=" + this.score + ", spans=" + this.spans + ")"; }

}
