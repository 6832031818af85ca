/*
 * Pairs an int index with a string. component1 and component2 return the two values in that order,
 * so Kotlin can destructure the pair.
 */
package app.ai;

public final class IndexedString {
    public final int index;
    public final String text;

    public IndexedString(int index, String text) {
        this.index = index;
        this.text = text;
    }

    /** Lets Kotlin destructure it as (status, body). */
    public final int component1() {
        return index;
    }

    public final String component2() {
        return text;
    }
}
