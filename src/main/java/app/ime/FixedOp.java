/*
 * Literal-text piece under EditOp, the counterpart of HanziOp, which also carries codes; equality,
 * hash and toString use only text.
 */
package app.ime;

import java.util.Objects;

/** A piece of text taken as is. */
public final class FixedOp extends EditOp {
    public final String text;

    public FixedOp(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects null and HanziOp, even when a HanziOp holds the same text.
        if (!(obj instanceof FixedOp)) {
            return false;
        }

        FixedOp fixedOp = (FixedOp) obj;
        if (!Objects.equals(text, fixedOp.text)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Text's own hash, so equal FixedOps hash alike; text must be non-null.
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "Fixed(text=" + text + ')';
    }
}
