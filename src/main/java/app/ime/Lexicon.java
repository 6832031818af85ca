/*
 * Reads a memory-mapped binary lexicon that maps byte-string keys to scored word lists. The
 * constructor validates a 16-byte header, walks every entry once to record its start offset, and
 * sums word counts into a log total. lookup then binary-searches those offsets, decodes the
 * matching entry's words with their float scores, and caches the result, whether found or not, in
 * a map guarded by its own monitor.
 */
package app.ime;

import kotlin.collections.CollectionsKt;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Lexicon {
    /**
     * Uses only absolute reads, so concurrent lookups never move a shared position.
     */
    public final ByteBuffer data;
    /**
     * Start offset of each entry, in file order, which lookup relies on being sorted by key.
     */
    public final int[] offsets;
    /**
     * Natural log of the summed counts of all words, or 0 when that sum is 0.
     */
    public final double logTotal;
    /**
     * Lookup results keyed by the requested key, including empty lists for misses; every access
     * synchronizes on this object.
     */
    public final BoundedLruMap cache;

    public Lexicon(MappedByteBuffer mapped, PinyinTables scheme) {
        Intrinsics.checkNotNullParameter(scheme, "scheme");
        // Duplicating leaves the caller's buffer position and byte order untouched, and sets
        // little-endian for every multi-byte read.
        ByteBuffer buffer = mapped.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        Intrinsics.checkNotNullExpressionValue(buffer, "order(...)");
        this.data = buffer;
        this.cache = new BoundedLruMap(512, 0.75f, true, 0);
        if (buffer.limit() < 16) {
            throw new IllegalArgumentException("lexicon truncated");
        }
        // Header: magic "TFX1", version, scheme id, entry count; entries start at offset 16.
        if (buffer.get(0) != ((byte) 84) || buffer.get(1) != ((byte) 70) || buffer.get(2) != ((byte) 88) || buffer.get(3) != ((byte) 49)) {
            throw new IllegalArgumentException("lexicon bad magic");
        }
        // Offsets 4 and 6 must both hold the short 1, one for the format version and one for the
        // scheme id.
        if (buffer.getShort(4) != 1) {
            throw new IllegalArgumentException("lexicon unsupported version");
        }
        if (buffer.getShort(6) != 1) {
            throw new IllegalArgumentException("lexicon scheme mismatch");
        }
        int count = buffer.getInt(8);
        this.offsets = new int[count];
        int pos = 16;
        double total = 0.0d;
        int maxHalfKeyLength = 0;
        // An entry is a key-length byte, the key bytes, a 2-byte unsigned word count, then the
        // words.
        for (int entry = 0; entry < count; entry++) {
            this.offsets[entry] = pos;
            int keyLength = buffer.get(pos) & 255;
            maxHalfKeyLength = Math.max(maxHalfKeyLength, keyLength / 2);
            int countPos = keyLength + 1 + pos;
            int wordCount = buffer.getShort(countPos) & 65535;
            pos = countPos + 2;
            // Each word: length byte, bytes, then a float log score; sum the rounded counts.
            for (int w = 0; w < wordCount; w++) {
                // Scores are stored as log(count+1), and this rounds the count back. For example,
                // a score of ln 11 gives exp 11, minus 1 is 10, plus 0.5 floors to 10.
                total += Math.floor(Math.exp(buffer.getFloat(pos + 1 + (buffer.get(pos) & 255))) - 1.0d + 0.5d);
                pos += (buffer.get(pos) & 255) + 1 + 4;
            }
        }
        // Checked once after the walk, so an entry table that runs past the mapped region is
        // rejected.
        if (pos > buffer.limit()) {
            throw new IllegalArgumentException("lexicon truncated");
        }
        this.logTotal = total > 0.0d ? Math.log(total) : 0.0d;
    }

    /**
     * Returns the words stored under an exact key match, or an empty list. Repeat calls come from
     * the cache.
     */
    public final List<WordScore> lookup(String forKey) {
        List list;
        Intrinsics.checkNotNullParameter(forKey, "forKey");
        synchronized (this.cache) {
            list = (List) this.cache.get(forKey);
        }
        if (list != null) {
            return list;
        }
        // Binary search over the sorted entry keys.
        int low = 0;
        int high = this.offsets.length;
        int mid = -1;
        while (true) {
            if (low >= high) {
                break;
            }
            // Unsigned shift keeps the midpoint correct even if low + high overflows int.
            mid = (low + high) >>> 1;
            int offset = this.offsets[mid];
            ByteBuffer buf = this.data;
            int keyLength = buf.get(offset) & 255;
            // With equal common prefixes, the shorter key sorts first. For stored "abc" and query
            // "ab", cmp = 3 - 2 = 1, so the search moves to the lower half.
            int common = Math.min(keyLength, forKey.length());
            int cmp = 0;
            int k = 0;
            while (true) {
                if (k >= common) {
                    cmp = keyLength - forKey.length();
                    break;
                }
                // Each char of the query is compared with one unsigned key byte, so keys match as
                // single-byte characters.
                int diff = (buf.get((offset + 1) + k) & 255) - forKey.charAt(k);
                if (diff != 0) {
                    cmp = diff;
                    break;
                }
                k++;
            }
            if (cmp == 0) {
                break;
            }
            if (cmp < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
            // Reset on every mismatch, so mid is non-negative after the loop only when an exact
            // match broke out.
            mid = -1;
        }
        List result;
        if (mid < 0) {
            result = CollectionsKt.emptyList();
        } else {
            int offset = this.offsets[mid];
            int countPos = (this.data.get(offset) & 255) + 1 + offset;
            int wordCount = this.data.getShort(countPos) & 65535;
            int pos = countPos + 2;
            ArrayList words = new ArrayList(wordCount);
            // 256 bytes fits any word, because word length is a single unsigned byte of at most
            // 255.
            byte[] bytes = new byte[256];
            for (int w = 0; w < wordCount; w++) {
                int wordLength = this.data.get(pos) & 255;
                pos++;
                for (int k = 0; k < wordLength; k++) {
                    bytes[k] = this.data.get(pos + k);
                }
                int scorePos = pos + wordLength;
                words.add(new WordScore(new String(bytes, 0, wordLength, Charsets.UTF_8), this.data.getFloat(scorePos)));
                pos = scorePos + 4;
            }
            result = words;
        }
        // Two threads missing the same key may both decode it. The later put just replaces an
        // equal list.
        synchronized (this.cache) {
            this.cache.put(forKey, result);
        }
        return result;
    }
}
