/*
 * Immutable text value paired with a long timestamp.
 */
package app.ime;

public final class TimedText { public final long timestamp; public final String text; public TimedText(long timestamp, String text) { this.timestamp = timestamp; this.text = text; } }
