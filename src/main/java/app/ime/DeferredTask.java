/*
 * Runs one of two computations, chosen by kind, when invoked. For kind 0 it walks the candidate's
 * reading one code point at a time, groups consecutive CJK words into HanziOp entries paired with
 * the keys they consume from text, and groups ASCII characters into FixedOp entries. It returns
 * that list, or null when the reading and the keys do not line up. For any other kind it writes a
 * 44-byte WAV header and then one 16-bit sample for each float from values[rows] up to
 * values[cols]. Any throwable is rethrown unchanged.
 */
package app.ime;

import app.draw.TextUtilsKt;
import kotlin.ranges.RangesKt;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

/**
 * Deferred computation chosen by kind: 0 splits a candidate's reading into
 * hanzi and literal parts; any other kind encodes an audio buffer as WAV bytes.
 */
public final class DeferredTask implements Function0 {
    /**
     * kind 0 expects a CandidateClause source; any other kind expects an EmbeddingTable. A mismatched
     * source fails with a ClassCastException inside invoke.
     */
    public final int kind;
    public final Object source;

    public DeferredTask(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
                case 0: {
                    // Each CJK word of the reading takes two keys of the text, each
                    // ASCII letter one; returns null if they don't line up.
                    CandidateClause candidate = (CandidateClause) source;
                    // consumed counts how many keys of text have been matched so far, from left to
                    // right.
                    String text = candidate.text;
                    ArrayList result = new ArrayList();
                    // syllables collects the current run of CJK words, clauses collects the keys
                    // matched to them, and hanziBuffer collects the current run of ASCII
                    // characters.
                    StringBuilder syllables = new StringBuilder();
                    StringBuilder clauses = new StringBuilder();
                    StringBuilder hanziBuffer = new StringBuilder();
                    int consumed = 0;
                    for (String word : (ArrayList<String>) TextUtilsKt.toCodePointStrings(candidate.currentReading)) {
                        if (TextUtilsKt.isCjkText(word)) {
                            // A CJK word closes any pending ASCII run first, so the output entries
                            // stay in reading order.
                            if (hanziBuffer.length() > 0) {
                                String it = hanziBuffer.toString();
                                Intrinsics.checkNotNullExpressionValue(it, "toString(...)");
                                result.add(new FixedOp(it));
                                hanziBuffer.setLength(0);
                            }
                            // For example, the reading "你好" with text "abcd" takes "ab" and then
                            // "cd", which gives one HanziOp("你好", "abcd").
                            int end = consumed + 2;
                            if (end > text.length()) return null;
                            syllables.append(word);
                            clauses.append(text, consumed, end);
                            consumed = end;
                        } else if (word.length() != 1 || word.charAt(0) >= 128) {
                            return null;
                        } else {
                            // An ASCII character closes any pending CJK run and emits it as a
                            // HanziOp.
                            if (syllables.length() > 0) {
                                String it = syllables.toString();
                                Intrinsics.checkNotNullExpressionValue(it, "toString(...)");
                                String keys = clauses.toString();
                                Intrinsics.checkNotNullExpressionValue(keys, "toString(...)");
                                result.add(new HanziOp(it, keys));
                                syllables.setLength(0);
                                clauses.setLength(0);
                            }
                            char c = word.charAt(0);
                            hanziBuffer.append(c);
                            // Non-letters such as digits stay in the literal run but consume no
                            // key. Letters must match the next key, ignoring case. For example,
                            // "你好a" with text "abcdA" gives HanziOp("你好", "abcd") and then
                            // FixedOp("a").
                            if (!Character.isLetter(c)) continue;
                            if (consumed >= text.length()) return null;
                            if (Character.toLowerCase(text.charAt(consumed))
                                    != Character.toLowerCase(c)) return null;
                            consumed++;
                        }
                    }
                    // Each branch of the loop clears the other kind's buffer, so at most one of
                    // these two trailing flushes has anything to emit.
                    if (syllables.length() > 0) {
                        String hanzi = syllables.toString();
                        Intrinsics.checkNotNullExpressionValue(hanzi, "toString(...)");
                        String keys = clauses.toString();
                        Intrinsics.checkNotNullExpressionValue(keys, "toString(...)");
                        result.add(new HanziOp(hanzi, keys));
                    }
                    if (hanziBuffer.length() > 0) {
                        String literal = hanziBuffer.toString();
                        Intrinsics.checkNotNullExpressionValue(literal, "toString(...)");
                        result.add(new FixedOp(literal));
                    }
                    // Every key must be used. Leftover keys give null, and an empty reading with
                    // empty text gives an empty list.
                    if (consumed != text.length()) return null;
                    return result;
                }
                default: {
                    // Mono 16 kHz int16 PCM via RIFF/WAVE.
                    EmbeddingTable table = (EmbeddingTable) source;
                    float[] vec = table.values;
                    int splitDim = table.rows;  // first sample
                    int totalDim = table.cols;  // end of samples
                    // This requires cols >= rows. For example, rows 0 and cols 16000 gives 32000
                    // bytes, which is one second of audio.
                    int pcmBytes = 2 * (totalDim - splitDim); // 16-bit samples → 2 bytes each
                    // The RIFF size excludes the first 8 bytes: it is 4 for "WAVE", plus 24 for
                    // the fmt chunk, plus 8 for the data header, plus the PCM bytes.
                    int totalBytes = pcmBytes + 36;
                    // 44 is the full header length, so the buffer starts at exactly the final
                    // size.
                    ByteArrayOutputStream wavBuffer = new ByteArrayOutputStream(pcmBytes + 44);
                    Charset charset = Charsets.UTF_8;
                    byte[] bytes = "RIFF".getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    wavBuffer.write(bytes);
                    TextUtilsKt.writeInt(wavBuffer, totalBytes);
                    bytes = "WAVE".getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    wavBuffer.write(bytes);
                    bytes = "fmt ".getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    wavBuffer.write(bytes);
                    // In order, these write the fmt chunk length 16, format 1 (PCM), 1 channel, a
                    // 16000 Hz rate, a byte rate of 16000 * 2, a block align of 2, and 16 bits per
                    // sample.
                    TextUtilsKt.writeInt(wavBuffer, 16);
                    TextUtilsKt.writeShort(wavBuffer, 1);
                    TextUtilsKt.writeShort(wavBuffer, 1);
                    TextUtilsKt.writeInt(wavBuffer, 16000);
                    TextUtilsKt.writeInt(wavBuffer, 32000);
                    TextUtilsKt.writeShort(wavBuffer, 2);
                    TextUtilsKt.writeShort(wavBuffer, 16);
                    bytes = "data".getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    wavBuffer.write(bytes);
                    TextUtilsKt.writeInt(wavBuffer, pcmBytes);
                    for (int i = splitDim; i < totalDim; i++) {
                        TextUtilsKt.writeShort(wavBuffer,
                                (short) (int) (RangesKt.coerceIn(vec[i], -1.0F, 1.0F) * 32767) & 0xFFFF);
                    }
                    byte[] wav = wavBuffer.toByteArray();
                    Intrinsics.checkNotNullExpressionValue(wav, "toByteArray(...)");
                    return wav;
                }
            }
        } catch (Throwable thrown) {
            // A ClassCastException from a mismatched source, or a checked exception, leaves invoke
            // as is. The throw only ends the branch, because rethrow never returns normally.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked at runtime, so the original throwable is thrown whatever its
        // type.
        throw (T) thrown;
    }
}
