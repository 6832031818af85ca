/*
 * Immutable pair of a word and its float boost with value equality on both fields. equals uses
 * Float.compare, so NaN equals NaN and 0.0f differs from -0.0f, which matches Float.hashCode.
 */
package app.ime;

import java.util.Objects;

public final class EnglishBoost {
    public final String word;
    public final float boost;

    public EnglishBoost(String word, float boost) {
        this.word = word;
        this.boost = boost;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof EnglishBoost)) return false;
        EnglishBoost other = (EnglishBoost) obj;
        if (!Objects.equals(this.word, other.word)) return false;
        if (Float.compare(this.boost, other.boost) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null word throws here, even though equals accepts null through Objects.equals.
        int wordHash = this.word.hashCode();
        int boostHash = Float.hashCode(this.boost);
        return (wordHash * 31) + boostHash;
    }

    @Override
    public final String toString() {
        return "EnglishBoost(word=" + this.word + ", boost=" + this.boost + ")";
    }
}
