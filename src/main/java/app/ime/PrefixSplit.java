package app.ime;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Splits [text] at [index] into [prefix] and [suffix].
 */
public final class PrefixSplit {
    public final String prefix;
    public final String suffix;

    static {
        new PrefixSplit(0, "");
    }

    public PrefixSplit(int index, String text) {
        // Both parts use the same cut point, so prefix + suffix always equals text.
        String substring = text.substring(0, RangesKt.coerceIn(index, 0, text.length()));
        this.prefix = substring;
        String substring2 = text.substring(RangesKt.coerceIn(index, 0, text.length()));
        this.suffix = substring2;
    }

    /** Removes a non-empty [prefix] from the end of [codes] if present. */
    public final String stripPrefix(String codes) {
        String s = this.prefix;
        // An empty prefix leaves [codes] unchanged.
        if (s.length() > 0 && StringsKt.endsWith(codes, s, false)) {
            return StringsKt.dropLast(codes, s.length());
        }
        return codes;
    }
}
