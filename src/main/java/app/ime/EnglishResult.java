/*
 * Input variant holding the non-null raw text and an optional pinned string. Equality and hash
 * cover both fields.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class EnglishResult extends Input {
    public final String raw;
    public final String pinned;

    public EnglishResult(String raw, String pinned) {
        super();
        Intrinsics.checkNotNullParameter(raw, "raw");
        this.raw = raw;
        this.pinned = pinned;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EnglishResult)) return false;
        EnglishResult it = (EnglishResult) other;
        String otherRaw = it.raw;
        // Both comparisons are null-tolerant, so two results with null pinned are equal when raw
        // matches.
        if (!Intrinsics.areEqual(raw, otherRaw)) return false;
        if (!Intrinsics.areEqual(pinned, it.pinned)) return false;
        return true;
    }

    public int hashCode() {
        int result = raw.hashCode();
        // A null pinned contributes 0, so it hashes like raw alone times 31.
        result = result * 31 + (pinned == null ? 0 : pinned.hashCode());
        return result;
    }

    public String toString() {
        return "English(raw=" + raw + ", pinned=" + pinned + ")";
    }
}
