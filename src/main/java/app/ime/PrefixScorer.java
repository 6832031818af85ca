/*
 * At construction, probes lookup with every two-letter lowercase string and keeps those that give
 * a non-null result, then indexes the entries by character. relaxScore lowers acc[seq] to heat
 * when that is smaller. For non-empty even-length sequences, it first requires the last two
 * letters to be one of the kept pairs.
 */
package app.ime;

import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.text.StringsKt;

/**
 * Holds per-character entries keyed by character and the set of two-letter
 * sequences that the lookup recognizes.
 */
public final class PrefixScorer {
    /**
     * This must be an Iterable of CharScore2. Any other element type throws ClassCastException
     * while byChar is being built.
     */
    public final Object entries;
    public final double penalty;
    public final Function1 lookup;
    public final Set validPrefixes;
    public final LinkedHashMap byChar;

    public PrefixScorer(List entries, double penalty, Function1 lookup) {
        this.entries = entries;
        this.penalty = penalty;
        this.lookup = lookup;
        // valid2 set: all two-letter sequences the lookup recognizes
        Set valid2 = SetsKt.createSetBuilder();
        // '{' follows 'z', so each loop covers 26 letters, giving 676 calls to lookup.
        for (char c1 = 'a'; c1 < '{'; c1 = (char) (c1 + 1)) {
            for (char c2 = 'a'; c2 < '{'; c2 = (char) (c2 + 1)) {
                String key = "" + c1 + c2;
                if (this.lookup.invoke(key) == null) continue;
                valid2.add(key);
            }
        }
        this.validPrefixes = SetsKt.build(valid2);
        Object list = this.entries;
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
        // The map is sized from the entry count, with a floor of 16 buckets.
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object element : (Iterable) list) {
            // If characters repeat, the later entry replaces the value but keeps the first entry's
            // position in iteration order.
            linkedHashMap.put((Character) ((CharScore2) element).character, element);
        }
        // Character CharScore2
        this.byChar = linkedHashMap;
    }

    public static final void relaxScore(
        PrefixScorer scorer,
        HashMap acc,
        String seq,
        double heat
    ) {
        // Empty and odd-length sequences skip the pair check. For example, "abcd" is checked on
        // "cd", while "abc" is not checked.
        if (seq.length() > 0 && seq.length() % 2 == 0) {
            if (!scorer.validPrefixes.contains(StringsKt.takeLast(seq, 2))) return;
        }
        Double it = (Double) acc.get(seq);
        // A missing entry counts as +infinity, so the first finite heat is stored. An equal heat,
        // NaN or +infinity is never stored.
        double a = it != null ? it : Double.POSITIVE_INFINITY;
        if (!(heat < a)) return;
        acc.put(seq, heat);
    }
}
