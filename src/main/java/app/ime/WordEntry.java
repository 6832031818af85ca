package app.ime;

/**
 * Holds a key sequence with its word and score.
 */
public final class WordEntry { public final String keySeq; public final String word; public final double score; public WordEntry(String keySeq, String word, double score) { r.f_2.e(keySeq, "keySeq"); r.f_2.e(word, "word"); this.keySeq = keySeq; this.word = word; this.score = score; } }
