/*
 * Immutable pairing of a word with its float score.
 */
package app.ime;

public final class WordScore {
    public final String word;
    public final float score;

    public WordScore(String word, float score) {
        this.word = word;
        this.score = score;
    }
}
