/*
 * Pairs a run of keys with the character that ended it, or null when nothing did. Equality and
 * hash cover both fields.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

/**
 * A run of keys and the separator that ended it, if any.
 */
public final class KeyPiece {
    public final String keys;
    public final Character separator; // Character that ended the segment

    public KeyPiece(String keys, Character separator) {
        this.keys = keys;
        this.separator = separator;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyPiece)) return false;
        KeyPiece it = (KeyPiece) other;
        String otherKeys = it.keys;
        if (!Intrinsics.areEqual(keys, otherKeys)) return false;
        if (!Intrinsics.areEqual(separator, it.separator)) return false;
        return true;
    }

    public int hashCode() {
        // keys must be non-null for hashCode, while equals compares it null-safely.
        int result = keys.hashCode();
        result = result * 31 + (separator == null ? 0 : separator.hashCode());
        return result;
    }

    public String toString() {
        // Logs show this type as Segment(...), not KeyPiece.
        return "Segment(keys=" + keys + ", separator=" + separator + ")";
    }
}
