/*
 * Immutable record of a word learned for a key sequence, together with its use count, last-use
 * time and whether it was entered manually. Equality and hashing cover all five fields. So two
 * records for the same key sequence and word stop being equal once their count, time or manual
 * flag differ.
 */
package app.ime;

import java.util.Objects;

public final class LearnedWord {
    public final String keySeq;
    public final String word;
    public final int count;
    public final long lastUsed;
    public final boolean isManual;

    public LearnedWord(String keySeq, String word, int count, long lastUsed, boolean isManual) {
        this.keySeq = keySeq;
        this.word = word;
        this.count = count;
        this.lastUsed = lastUsed;
        this.isManual = isManual;
    }

    /**
     * Writes only keySeq and word, separated by a tab, and leaves out count, lastUsed and
     * isManual; for example, keySeq "nihao" with word "你好" gives "nihao\t你好", so the two fields
     * can be split back on the tab as long as neither contains one.
     */
    public final String toTabbedString() {
        return keySeq + "\t" + word;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LearnedWord)) return false;
        LearnedWord other = (LearnedWord) obj;
        if (!Objects.equals(this.keySeq, other.keySeq)) return false;
        if (!Objects.equals(this.word, other.word)) return false;
        if (this.count != other.count) return false;
        if (this.lastUsed != other.lastUsed) return false;
        if (this.isManual != other.isManual) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int keySeqHash = keySeq.hashCode();
        int wordHash = word.hashCode();
        int countHash = Integer.hashCode(count);
        int lastUsedHash = Long.hashCode(lastUsed);
        int isManualHash = Boolean.hashCode(isManual);
        // Folds the five field hashes with multiplier 31 in declaration order, which keeps the
        // hash consistent with equals; a null keySeq or word throws here, even though equals
        // accepts nulls.
        return (((((((keySeqHash * 31) + wordHash) * 31) + countHash) * 31) + lastUsedHash) * 31) + isManualHash;
    }

    @Override
    public final String toString() {
        return "LearnedWord(keySeq=" + keySeq + ", word=" + word + ", count=" + count + ", lastUsed=" + lastUsed + ", isManual=" + isManual + ")";
    }
}
