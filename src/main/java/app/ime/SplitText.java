/*
 * Holder of the text before and after a split point.
 */
package app.ime;

public final class SplitText {
    public final String before;
    public final String after;

    public SplitText(String before, String after) {
        this.before = before;
        this.after = after;
    }
}
