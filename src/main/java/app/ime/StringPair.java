/*
 * Immutable holder for two strings named first and second.
 */
package app.ime;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
