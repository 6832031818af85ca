/*
 * Holds one candidate word covering positions start to end of the input, with its code, frequency,
 * offset and level, and orders candidates against each other. score adds a length bonus to the
 * offset, and ranksBefore compares two candidates by score, then frequency, then span length, then
 * text by code point. Only word and code are null-checked; origin may be null.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

/** A candidate word with scoring. */
public final class Candidate2 {
    public final int start;
    public final int end;
    public final String text;
    public final String code;
    public final double frequency;
    public final double offset;
    public final DictionaryLevel level;

    public Candidate2(
        int start,
        int end,
        String word,
        String code,
        double frequency,
        double offset,
        DictionaryLevel origin
    ) {
        Intrinsics.checkNotNullParameter(word, "word");
        this.start = start;
        this.end = end;
        this.text = word;
        Intrinsics.checkNotNullParameter(code, "code");
        this.code = code;
        this.frequency = frequency;
        this.offset = offset;
        this.level = origin;
    }

    /**
     * The span length comes from start and end, not from the text, and nothing checks that end is
     * at least start.
     */
    public final int length() {
        return end - start;
    }

    /** Score = offset + lengthWeight * (length - 1). */
    public final double score(Config config) {
        Intrinsics.checkNotNullParameter(config, "config");
        // A single-position candidate gets no bonus. For example, with lengthWeight 0.5, a span of
        // 3 adds 0.5 * 2 = 1.0 to the offset.
        double lengthBonus = config.lengthWeight * (double) (length() - 1);
        return offset + lengthBonus;
    }

    /**
     * Compare two candidates: returns true if `this` ranks before other.
     *
     * Tiebreak order (all descending — higher = better):
     * 1. score
     * 2. frequency
     * 3. length (longer wins)
     * 4. word (alphabetical)
     */
    public final boolean ranksBefore(Candidate2 other, Config config) {
        Intrinsics.checkNotNullParameter(other, "other");
        Intrinsics.checkNotNullParameter(config, "config");
        double thisScore = score(config);
        double otherScore = other.score(config);
        // Each tier only decides when the values differ, so exactly equal scores fall through to
        // frequency.
        if (thisScore != otherScore) {
            return thisScore > otherScore;
        }
        if (frequency != other.frequency) {
            return frequency > other.frequency;
        }
        if (length() != other.length()) {
            return length() > other.length();
        }
        // Compare word strings lexicographically (codepoint-wise)
        int i = 0;
        int j = 0;
        String a = text;
        String b = other.text;
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        while (i < a.length() && j < b.length()) {
            int ca = a.codePointAt(i);
            int cb = b.codePointAt(j);
            if (ca != cb) {
                // The first differing code point decides, and the smaller one ranks first, so "ab"
                // ranks before "ac". Supplementary characters are stepped over whole by charCount.
                return ca < cb;
            }
            i += Character.charCount(ca);
            j += Character.charCount(cb);
        }
        // When one text is a prefix of the other, the shorter one ranks first. Identical texts
        // give false, so two fully tied candidates each return false against the other.
        return i >= a.length() && j < b.length();
    }

    /**
     * This tests the span length, not the number of characters in text.
     */
    public final boolean isSingleChar() {
        return length() == 1;
    }
}
