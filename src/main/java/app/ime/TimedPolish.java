/*
 * Immutable pairing of a timestamp with text. Neither value is validated.
 */
package app.ime;

/** Text with a timestamp. */
public final class TimedPolish {
    public final long timestamp;
    public final String text;

    public TimedPolish(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
