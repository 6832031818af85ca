/*
 * Memoizes a score per word from a Lexicon: the score of the first lookup result plus the negated
 * logTotal, or null when the lookup gives nothing.
 */
package app.ime;

import kotlin.collections.CollectionsKt;
import java.util.HashMap;

public final class CachedScorer {
    public final Lexicon model;
    public final double penalty;
    public final HashMap cache;

    public CachedScorer(Lexicon model) {
        this.model = model;
        this.penalty = -model.logTotal;
        this.cache = new HashMap();
    }

    public final Double scoreOf(String word) {
        HashMap map = this.cache;
        if (map.containsKey(word)) {
            return (Double) map.get(word);
        }
        // The cache is cleared completely rather than trimmed once it holds more than 60000
        // entries; null results are cached as well, which is why containsKey is checked instead of
        // testing get for null.
        if (map.size() > 60000) map.clear();
        WordScore match = (WordScore) CollectionsKt.firstOrNull(this.model.lookup(word));
        Double value = match != null ? Double.valueOf(match.score + this.penalty) : null;
        map.put(word, value);
        return value;
    }
}
