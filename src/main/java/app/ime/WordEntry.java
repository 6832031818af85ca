/*
 * Immutable entry holding a key sequence, a word and a score; the key sequence and word must be
 * non-null.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class WordEntry { public final String keySeq; public final String word; public final double score; public WordEntry(String keySeq, String word, double score) { Intrinsics.checkNotNullParameter(keySeq, "keySeq"); Intrinsics.checkNotNullParameter(word, "word"); this.keySeq = keySeq; this.word = word; this.score = score; } }
