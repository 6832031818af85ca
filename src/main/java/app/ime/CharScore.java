/*
 * Immutable pairing of one key character with a double weight.
 */
package app.ime;

public final class CharScore {
    public final char key;
    public final double weight;

    public CharScore(char key, double weight) {
        this.key = key;
        this.weight = weight;
    }
}
