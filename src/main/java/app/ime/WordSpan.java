/*
 * Immutable span on a path: a word, the code it consumed, and its start and end indices; equals,
 * hashCode and toString use all four fields.
 */
package app.ime;

import java.util.Objects;

/**
 * A [word] with the [code] it consumed, spanning path indices [start] to [end].
 */
public final class WordSpan {
    public final String word;
    public final String code;
    public final int start;
    public final int end;

    /**
     * Arguments come as start, end, word, code, unlike the field order word, code, start, end.
     */
    public WordSpan(int start, int end, String word, String code) {
        this.word = word;
        this.code = code;
        this.start = start;
        this.end = end;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WordSpan)) return false;
        WordSpan word = (WordSpan) other;
        if (!Objects.equals(this.word, word.word)) return false;
        if (!Objects.equals(code, word.code)) return false;
        // All four fields must match; the same word and code at start 0 versus start 1 are
        // unequal.
        if (start != word.start) return false;

        return end == word.end;
    }

    /**
     * Hash folds word, code, start and end in that order with multiplier 31; word and code must be
     * non-null.
     */
    public final int hashCode() { int wordHash = word.hashCode() * 31; int codeHash = (code.hashCode() + wordHash) * 31; int startHash = (Integer.hashCode(start) + codeHash) * 31;  return Integer.hashCode(end) + startHash; }

    public final String toString() { return "WordSpan(word=" + this.word + ", code=" + this.code + ", start=" + this.start + ", end=" + this.end + ")"; }

}
