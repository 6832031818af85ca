/*
 * Empty abstract base extended by KeysSegment and LiteralSegment.
 */
package app.ime;

public abstract class Segment {
}
