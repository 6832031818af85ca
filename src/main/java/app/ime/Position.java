/*
 * Holds one int value, fixed at construction.
 */
package app.ime;

public final class Position {
    public final int value;

    public Position(int i) {
        this.value = i;
    }
}
