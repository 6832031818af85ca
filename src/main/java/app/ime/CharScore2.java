package app.ime;

/**
 * Per-character score used by PrefixScorer.
 */
public final class CharScore2 {
    /**
     * byChar in PrefixScorer keys entries by this character. cost and weight are stored unchecked.
     */
    public final char character;
    public final double cost;
    public final double weight;

    public CharScore2(char character, double cost, double weight) {
        this.character = character;
        this.cost = cost;
        this.weight = weight;
    }
}
