/*
 * Three doubles named x, y and time. None of them is range-checked.
 */
package app.ime;

public final class Weights {
    public final double x;
    public final double y;
    public final double time;

    public Weights(double x, double y, double time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
