/*
 * Builds two lookup tables from a nested map keyed first by a word and then by candidate English
 * strings with numeric boosts. An English candidate that lower-cases to the outer key goes into
 * bestBoosts, and only the highest such boost per key is kept. All other candidates go into
 * boostsByWord. All the work happens in the constructor.
 */
package app.ime;

import app.draw.TextUtilsKt;
import kotlin.collections.MapsKt;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class BoostTable {
    public final Object source;
    public final HashMap<String, Map<String, Float>> boostsByWord;
    /**
     * Maps a key to the EnglishBoost with the largest value among candidates that lower-case to
     * that key; the strict less-than test keeps the first one seen on a tie.
     */
    public final HashMap bestBoosts;

    public BoostTable(Map boosts) {
        this.source = boosts;
        HashMap filtered = new HashMap();
        HashMap bests = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) boosts.entrySet()) {
            String chinese = (String) entry.getKey();
            Map inner = (Map) entry.getValue();
            HashMap wordMap = new HashMap();
            for (Map.Entry innerEntry : (Set<Map.Entry>) inner.entrySet()) {
                String english = (String) innerEntry.getKey();
                float val = ((Number) innerEntry.getValue()).floatValue();
                if (TextUtilsKt.isEnglishWord(english)) {
                    String lower = english.toLowerCase(Locale.ROOT);
                    // Example: for key "hello", candidates "Hello" with 1.5 and "HELLO" with 2.0
                    // both reach here if isEnglishWord accepts them; bests ends with HELLO/2.0,
                    // and neither candidate enters wordMap.
                    if (lower.equals(chinese)) {
                        EnglishBoost best = (EnglishBoost) bests.get(chinese);
                        if (best == null || best.boost < val) {
                            bests.put(chinese, new EnglishBoost(english, val));
                        }
                        continue;
                    }
                }
                wordMap.put(english, Float.valueOf(val));
            }
            // A key whose every candidate went to bests gets no entry in boostsByWord.
            if (!wordMap.isEmpty()) {
                filtered.put(chinese, wordMap);
            }
        }
        this.boostsByWord = filtered;
        this.bestBoosts = bests;
    }

    /**
     * Shared table built from an empty map, so both derived maps are empty.
     */
    public static final BoostTable defaultInstance = new BoostTable(MapsKt.emptyMap());
}
