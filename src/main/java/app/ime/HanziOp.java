/*
 * Hanzi piece under EditOp pairing the shown text with its codes; unlike FixedOp, equality needs
 * both text and codes to match.
 */
package app.ime;

import java.util.Objects;

/** Hanzi [text] together with its [codes]. */
public final class HanziOp extends EditOp {
    public final String text;
    public final String codes;

    public HanziOp(String text, String codes) {
        this.text = text;
        this.codes = codes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Rejects null and FixedOp, even when a FixedOp has the same text.
        if (!(obj instanceof HanziOp)) {
            return false;
        }

        HanziOp hanziOp = (HanziOp) obj;
        if (!Objects.equals(text, hanziOp.text)) {
            return false;
        }
        if (!Objects.equals(codes, hanziOp.codes)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is 31 times the text's hash plus the codes' hash, so swapping text and codes gives
        // a different hash; both must be non-null.
        int textHash = text.hashCode() * 31;
        return codes.hashCode() + textHash;
    }

    @Override
    public final String toString() {
        return "Hanzi(text=" + text + ", codes=" + codes + ')';
    }
}
