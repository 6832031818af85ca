/*
 * Input variant that carries the raw key string. Equality and hash depend only on keys, which is
 * non-null.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class ChineseResult extends Input {
    public final String keys;

    public ChineseResult(String keys) {
        super();
        Intrinsics.checkNotNullParameter(keys, "keys");
        this.keys = keys;
    }

    /**
     * Only keys is compared, which keeps equals consistent with hashCode.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChineseResult)) return false;
        ChineseResult it = (ChineseResult) other;
        if (!Intrinsics.areEqual(keys, it.keys)) return false;
        return true;
    }

    public int hashCode() {
        return keys.hashCode();
    }

    public String toString() {
        return "Chinese(keys=" + keys + ")";
    }
}
