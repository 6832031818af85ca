/*
 * Value holding the result of converting one clause: the consumed keys, the converted text, the
 * syllables, the hanzi count, any leftover tail, the ending separator and the literal flag.
 * Equality and hash cover all seven fields in the same order.
 */
package app.ime;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * The output of converting a single clause's keys to text.
 */
public final class ClauseConversion {
    public final String keys;              // Keys consumed
    public final String text;              // Converted text
    /**
     * This is a raw List, so nothing enforces its element type.
     */
    public final List syllables;           // Syllables used
    public final int hanziCount;

    /** Unconverted leftover keys, if any. */
    public final String incompleteTail;

    /** Separator that ended this clause, if any. */
    public final Character separator;

    /** True for literal clauses. */
    public final boolean isLiteral;

    public ClauseConversion(
        String keys,
        String text,
        List syllables,
        int hanziCount,
        String incompleteTail,
        Character separator,
        boolean isLiteral
    ) {
        // Only text is null-checked. keys and syllables must also be non-null, because equals and
        // hashCode call methods on them directly and would throw NullPointerException otherwise.
        Intrinsics.checkNotNullParameter(text, "text");
        this.keys = keys;
        this.text = text;
        this.syllables = syllables;
        this.hanziCount = hanziCount;
        this.incompleteTail = incompleteTail;
        this.separator = separator;
        this.isLiteral = isLiteral;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ClauseConversion)) return false;
        ClauseConversion it = (ClauseConversion) other;
        String otherKeys = it.keys;
        if (!keys.equals(otherKeys)) return false;
        if (!Intrinsics.areEqual(text, it.text)) return false;
        // List.equals compares the elements pairwise, in order.
        if (!syllables.equals(it.syllables)) return false;
        if (hanziCount != it.hanziCount) return false;
        if (!Intrinsics.areEqual(incompleteTail, it.incompleteTail)) return false;
        if (!Intrinsics.areEqual(separator, it.separator)) return false;
        return isLiteral == it.isLiteral;
    }

    /**
     * Fields are folded with the multiplier 31, in the same order as equals. A null incompleteTail
     * or separator contributes 0.
     */
    public int hashCode() {
        int result = keys.hashCode();
        result = result * 31 + text.hashCode();
        result = result * 31 + syllables.hashCode();
        result = result * 31 + Integer.hashCode(hanziCount);
        result = result * 31 + (incompleteTail == null ? 0 : incompleteTail.hashCode());
        result = result * 31 + (separator == null ? 0 : separator.hashCode());
        return result * 31 + Boolean.hashCode(isLiteral);
    }

    public String toString() {
        return "ClauseConversion(keys=" + keys + ", text=" + text + ", syllables=" + syllables + ", hanziCount=" + hanziCount + ", incompleteTail=" + incompleteTail + ", separator=" + separator + ", isLiteral=" + isLiteral + ")";
    }
}
