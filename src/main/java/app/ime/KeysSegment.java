/*
 * Segment variant that holds a raw key string. Equality, hashing and toString depend on that
 * string alone, so KeysSegments with equal keys can be swapped for each other. The instanceof
 * check means a KeysSegment never equals a LiteralSegment with the same text.
 */
package app.ime;

import java.util.Objects;

public final class KeysSegment extends Segment {
    public final String keys;

    public KeysSegment(String keys) {
        super();
        this.keys = keys;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof KeysSegment)) return false;
        KeysSegment other = (KeysSegment) obj;
        if (!Objects.equals(this.keys, other.keys)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.keys.hashCode();
    }

    @Override
    public final String toString() {
        return "Keys(keys=" + this.keys + ")";
    }
}
