package app.ime;

import java.nio.ByteBuffer;
import kotlin.text.Charsets;

/**
 * Dictionary read from a byte buffer. [offsets] point at length-prefixed
 * encoded words in byte order; for each word index, the int table at
 * [indexBase] bounds a sorted run of codes at [frequencyBase] whose
 * frequencies are shorts at [frequencyValues], scaled by 256.
 */
public final class BinaryDictionary {

    public static final int NONE = 0;

    static {
        new BinaryDictionary(null, new int[0], 0, 0, 0);
    }

    public final ByteBuffer buffer;
    public final int[] offsets;
    public final int indexBase;
    public final int frequencyBase;
    public final int frequencyValues;

    /** Lookup hot cache — avoids re-scanning the sorted index for repeated keys. */
    public final BoundedLruMap cache = new BoundedLruMap(
        1024,
        0.75f,
        true,
        1
    );
    public BinaryDictionary(
        ByteBuffer buffer,
        int[] offsets,
        int indexBase,
        int frequencyBase,
        int frequencyValues
    ) {
        this.buffer = buffer;
        this.offsets = offsets;
        this.indexBase = indexBase;
        this.frequencyBase = frequencyBase;
        this.frequencyValues = frequencyValues;
    }

    /**
     * Returns the index of [word] by binary search over the sorted words, or -1
     * if it is missing or no buffer is loaded. Results, misses included, are cached.
     */
    public final int findWord(String word) {
        if (buffer == null) return -1;

        // The cache has its own lock, separate from the search. Two threads may both search the
        // same key and store the same result.
        synchronized (cache) {
            Integer cached = (Integer) cache.get(word);
            if (cached != null) return (int) cached;
        }

        // Bytes are compared as unsigned values, so [offsets] must be sorted in this encoding's
        // unsigned byte order.
        byte[] want = word.getBytes(Charsets.UTF_8);
        int loIdx = 0;
        int hiIdx = offsets.length;
        while (loIdx < hiIdx) {
            // The shift binds looser than the addition, so this is (lo + hi) >>> 1. The unsigned
            // shift keeps it non-negative even if the sum overflows.
            int idx = loIdx + hiIdx >>> 1;
            int pos = offsets[idx];
            // The length prefix is one unsigned byte, so a stored word can be at most 255 bytes.
            int len = buffer.get(pos) & 0xff;
            int n = Math.min(len, want.length);

            int cmp = 0;
            for (int i = 0; i < n; i++) {
                int a = buffer.get(pos + 1 + i) & 0xff;
                int b = want[i] & 0xff;
                if (a != b) {
                    cmp = a - b;
                    break;
                }
            }
            // When one word is a prefix of the other, the shorter sorts first, e.g. "ab" before
            // "abc".
            if (cmp == 0) cmp = len - want.length;

            if (cmp == 0) {
                synchronized (cache) {
                    cache.put(word, idx);
                }
                return idx;
            }
            if (cmp < 0) {
                loIdx = idx + 1;
            } else {
                hiIdx = idx;
            }
        }

        synchronized (cache) {
            // Misses are cached as -1, so repeated lookups of an unknown word skip the search.
            cache.put(word, -1);
        }
        return -1;
    }

    /**
     * Returns the frequency stored for [code] under word index [word], or 0.0
     * if there is none or no buffer is loaded.
     */
    public final double getFrequency(int word, int code) {
        if (buffer == null) return 0.0;
        // The run end is read at word + 1, so the int table at [indexBase] needs offsets.length +
        // 1 entries.
        if (word < 0 || code < 0 || word + 1 > offsets.length) return 0.0;
        int lo = buffer.getInt(indexBase + word * 4);

        int end = buffer.getInt(indexBase + (word + 1) * 4);
        int hi = end;
        while (lo < hi) {
            // This is a lower-bound search: lo ends at the first stored code that is not below
            // [code].
            int mid = (lo + hi) / 2;
            int key = buffer.getInt(frequencyBase + mid * 4);
            if (key < code) lo = mid + 1;
            else hi = mid;
        }
        if (lo >= end || buffer.getInt(frequencyBase + lo * 4) != code) return 0.0d;
        // For example, a stored short of 384 gives 1.5. The value is read as signed, so shorts
        // above 32767 come out negative.
        return buffer.getShort(frequencyValues + lo * 2) / 256.0d;
    }
}
