/*
 * One user dictionary entry: a key sequence, a word, a frequency and a timestamp.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class UserWord {
    public final String keySeq;
    public final String word;
    public final int frequency;
    public final long timestamp;

    /**
     * The arguments run frequency, timestamp, key sequence, word, which is not the field order.
     * Only the two strings are null-checked.
     */
    public UserWord(int frequency, long timestamp, String keySeq, String word) {
        Intrinsics.checkNotNullParameter(keySeq, "keySeq");
        Intrinsics.checkNotNullParameter(word, "word");
        this.keySeq = keySeq;
        this.word = word;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }
}
