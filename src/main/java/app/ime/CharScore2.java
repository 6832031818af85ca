package app.ime;

/**
 * Per-character score used by PrefixScorer.
 */
public final class CharScore2 {
    /**
     * byChar in PrefixScorer keys entries by this character. x and y are stored unchecked.
     */
    public final char character;
    public final double x;
    public final double y;

    public CharScore2(char character, double x, double y) {
        this.character = character;
        this.x = x;
        this.y = y;
    }
}
