/*
 * Immutable score with text and start and end offsets. Nothing checks that start <= end or that
 * text is non-null.
 */
package app.ime;

public final class ScoredSpan {
    public final double score;
    public final String text;
    public final int start;
    public final int end;

    public ScoredSpan(double score, String text, int start, int end) {
        this.score = score;
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
