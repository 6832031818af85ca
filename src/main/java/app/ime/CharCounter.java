package app.ime;

public final class CharCounter {
    /**
     * character and index are fixed; only count may change after construction.
     */
    public final char character;
    public final int index;
    public int count;

    public CharCounter(char character, int index, int count) {
        this.character = character;
        this.index = index;
        this.count = count;
    }
}
