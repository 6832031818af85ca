/*
 * Alternative letter for the key at seqIndex in a segment; weight is the penalty when chosen.
 */
package app.ime;

public final class Substitution {
    public final int seqIndex;
    public final char letter;
    public final double weight;

    public Substitution(int seqIndex, char letter, double weight) {
        this.seqIndex = seqIndex;
        this.letter = letter;
        this.weight = weight;
    }
}
