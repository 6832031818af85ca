/*
 * Plain holder of a key sequence and its word; with no equals or hashCode, it compares by
 * identity.
 */
package app.ime;

/** A (keySeq, word) pair. */
public final class KeyPair {
    public final String keySeq;
    public final String word;

    public KeyPair(String keySeq, String word) {
        this.keySeq = keySeq;
        this.word = word;
    }
}
