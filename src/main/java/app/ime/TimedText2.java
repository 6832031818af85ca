package app.ime;

/** Text with a timestamp. */
public final class TimedText2 {
    /**
     * Plain holder with no equals, so instances compare by identity.
     */
    public final long timestamp;
    public final String text;

    public TimedText2(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
