/*
 * Immutable pair of an original sentence and its rewrite.
 */
package app.ime;

public final class SentencePair { public final String original; public final String rewrite; public SentencePair(String original, String rewrite) { this.original = original; this.rewrite = rewrite; } }
