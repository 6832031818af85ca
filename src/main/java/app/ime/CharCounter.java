package app.ime;

public final class CharCounter {
    /**
     * character and start are fixed; only end may change after construction.
     */
    public final char character;
    public final int start;
    public int end;

    public CharCounter(char character, int start, int end) {
        this.character = character;
        this.start = start;
        this.end = end;
    }
}
