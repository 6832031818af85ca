/*
 * Segment variant that holds literal text. Equality, hashing and toString depend only on that
 * text, and the instanceof check keeps it distinct from a KeysSegment carrying the same string.
 */
package app.ime;

import java.util.Objects;

public final class LiteralSegment extends Segment {
    public final String text;

    public LiteralSegment(String text) {
        super();
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LiteralSegment)) return false;
        LiteralSegment other = (LiteralSegment) obj;
        if (!Objects.equals(this.text, other.text)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null text throws here, even though equals allows it.
        return this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "Literal(text=" + this.text + ")";
    }
}
