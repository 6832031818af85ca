/*
 * Builds a sorted exact-match table from two maps keyed by the same strings: keyToSpelling gives
 * each key's spelling and zipf gives its score. Keys found in both become PricedEntry records, are
 * sorted by unsigned UTF-8 bytes, and are split into three parallel arrays, so index i in each
 * describes one key. lookup binary-searches a byte range against sortedKeyBytes and returns that
 * key's spelling and cost. allKeyBytes separately holds every keyToSpelling key, sorted the same
 * way.
 */
package app.ime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class PinyinLookup {
    public static final PinyinLookup DEFAULT;
    /**
     * Turns a base-10 exponent into a natural log: (z - 9) * LN10 equals ln(10^(z - 9)).
     */
    public static final double LN10 = Math.log(10.0);
    public final byte[][] allKeyBytes;
    public final Object keyToSpelling;
    public final byte[][] sortedKeyBytes;
    public final String[] sortedValues;
    public final double[] sortedCosts;

    public PinyinLookup(Map keyToSpelling, Map zipf) {
        Intrinsics.checkNotNullParameter(zipf, "zipf");
        this.keyToSpelling = keyToSpelling;
        Iterable keys = zipf.keySet();
        ArrayList entries = new ArrayList();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String phone = (String) keyIterator.next();
            // Keys in zipf with no spelling, or whose zipf value is null, produce no entry.
            String pinyinValue = (String) keyToSpelling.get(phone);
            PricedEntry entry = null;
            if (pinyinValue != null) {
                Double logProb = (Double) zipf.get(phone);
                if (logProb != null) {
                    double doubleValue = logProb;
                    byte[] encodedPhone = phone.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(encodedPhone, "getBytes(...)");
                    // Scores of zero, below zero or NaN fall back to 3.0. Example: a score of 5.0
                    // costs (5 - 9) * 2.302585, about -9.21, and the 3.0 fallback costs about
                    // -13.82.
                    double logFrequency = doubleValue > 0.0 ? doubleValue : 3.0;
                    entry = new PricedEntry(encodedPhone, pinyinValue, (logFrequency - 9) * LN10);
                }
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        // This one sorted list feeds all three arrays below, which keeps their indexes aligned,
        // and lookup's binary search needs its unsigned byte order.
        Iterable orderedEntries = CollectionsKt.sortedWith(entries, new OrderingComparator(1, new OrderComparator(0)));

        ArrayList phoneKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(orderedEntries, 10));
        Iterator phoneKeyIterator = orderedEntries.iterator();
        while (phoneKeyIterator.hasNext()) {
            phoneKeys.add(((PricedEntry) phoneKeyIterator.next()).bytes);
        }
        this.sortedKeyBytes = (byte[][]) phoneKeys.toArray(new byte[0][]);

        ArrayList pinyinValues = new ArrayList(CollectionsKt.collectionSizeOrDefault(orderedEntries, 10));
        Iterator pinyinIterator = orderedEntries.iterator();
        while (pinyinIterator.hasNext()) {
            pinyinValues.add(((PricedEntry) pinyinIterator.next()).canonical);
        }
        this.sortedValues = (String[]) pinyinValues.toArray(new String[0]);

        ArrayList logProbs = new ArrayList(CollectionsKt.collectionSizeOrDefault(orderedEntries, 10));
        Iterator probIterator = orderedEntries.iterator();
        while (probIterator.hasNext()) {
            logProbs.add(Double.valueOf(((PricedEntry) probIterator.next()).logProb));
        }
        double[] logProbArray = new double[logProbs.size()];
        Iterator logProbIterator = logProbs.iterator();
        int logProbIndex = 0;
        while (logProbIterator.hasNext()) {
            logProbArray[logProbIndex++] = ((Number) logProbIterator.next()).doubleValue();
        }
        this.sortedCosts = logProbArray;

        // Unlike the sorted arrays above, this covers every keyToSpelling key, including keys with
        // no zipf score, so it can be longer than sortedKeyBytes.
        Iterable allKeys = keyToSpelling.keySet();
        ArrayList encodedKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(allKeys, 10));
        Iterator allKeyIterator = allKeys.iterator();
        while (allKeyIterator.hasNext()) {
            byte[] encodedKey = ((String) allKeyIterator.next()).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(encodedKey, "getBytes(...)");
            encodedKeys.add(encodedKey);
        }
        this.allKeyBytes = (byte[][]) CollectionsKt.sortedWith(encodedKeys, new OrderingComparator(2, new OrderComparator(1)))
                .toArray(new byte[0][]);
    }

    // binary search of key[start, end) over the sorted key bytes
    public final CanonicalScore lookup(byte[] key, int start, int end) {
        // Precondition: 0 <= start <= end <= key.length. Each probe compares key[start, end) with
        // the candidate as unsigned bytes; a negative cmp means the candidate sorts before the
        // key, so the search moves right.
        int low = 0;
        byte[][] entryKeys = sortedKeyBytes;
        int high = entryKeys.length;
        while (low < high) {
            int index = (low + high) >>> 1;
            byte[] candidateKey = entryKeys[index];
            int keyLength = end - start;
            int minPrefixLength = Math.min(candidateKey.length, keyLength);
            // cmp starts at 1 so a candidate that is longer than the key and has the key as its
            // prefix counts as greater: key "zh" against "zhi" sets high = index.
            int cmp = 1;
            int offset = 0;
            while (true) {
                if (offset < minPrefixLength) {
                    int candidateByte = candidateKey[offset] & 0xFF;
                    int keyByte = key[start + offset] & 0xFF;
                    if (candidateByte != keyByte) {
                        cmp = candidateByte < keyByte ? -1 : 1;
                    } else {
                        offset++;
                        continue;
                    }
                } else {
                    if (candidateKey.length == keyLength) {
                        cmp = 0;
                    } else if (candidateKey.length < keyLength) {
                        cmp = -1;
                    }
                }
                break;
            }
            if (cmp == 0) {
                return new CanonicalScore(sortedValues[index], sortedCosts[index]);
            }
            if (cmp < 0) {
                low = index + 1;
            } else {
                high = index;
            }
        }
        // Reached when the range is not an exact key, and on every call for DEFAULT, whose arrays
        // are empty.
        return null;
    }

    static {
        // This block comes after LN10's initializer in text order, so LN10 is set before the
        // constructor runs; with empty maps every table is empty.
        Map empty = MapsKt.emptyMap();
        DEFAULT = new PinyinLookup(empty, empty);
    }
}
