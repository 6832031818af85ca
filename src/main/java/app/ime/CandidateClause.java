/*
 * Holds one clause of a conversion and prices a reading for it: its position, text, spelling, the
 * N-best entries and the current reading. costOf searches the entries first, then the stored
 * fallback, then the cheapest entry, so a caller gets a cost for any reading.
 */
package app.ime;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class CandidateClause {
    public final int position;
    public final String text;
    public final String spelling;
    /**
     * Stored as Object, but costOf iterates it as NBestCandidate items, so the list passed in must
     * hold only those.
     */
    public final Object entries;
    public final String currentReading;
    public final String suffix;
    public final int rank;
    public final Double fallbackCost;

    public final Lazy readingOps;

    public CandidateClause(
            int position,
            String text,
            String spelling,
            List entries,
            String currentReading,
            String suffix,
            int rank,
            Double fallbackCost
    ) {
        this.position = position;
        this.text = text;
        this.spelling = spelling;
        this.entries = entries;
        this.currentReading = currentReading;
        this.suffix = suffix;
        this.rank = rank;
        this.fallbackCost = fallbackCost;
        // Built lazily, so its work runs once, on first access, and not during construction.
        this.readingOps = LazyKt.lazy(new DeferredTask(0, this));
    }

    /** Возвращает стоимость для данного чтения, используя fallback, если чтение неизвестно исходного перечня, иначе минимальную оценку из entries. */
    public final double costOf(String reading) {
        Iterable candidates = (Iterable) entries;
        NBestCandidate match = null;
        for (Object candidate : candidates) {
            if (Objects.equals(((NBestCandidate) candidate).text, reading)) {
                match = (NBestCandidate) candidate;
                break;
            }
        }

        if (match != null) {
            return match.score;
        } else {
            // The fallback cost applies only to the current reading; any other unmatched reading
            // goes on to the minimum below.
            if (reading.equals(currentReading)) {
                Double fallback = fallbackCost;
                if (fallback != null) {
                    return fallback;
                }
            }

            // Example: entry scores 3.2 and 1.5 with no text match give 1.5; with no entries at
            // all the result is 0.0.
            Double minScore = null;
            Iterator iterator = candidates.iterator();

            if (iterator.hasNext()) {
                double best = ((NBestCandidate) iterator.next()).score;
                while (iterator.hasNext()) {
                    best = Math.min(best, ((NBestCandidate) iterator.next()).score);
                }
                minScore = best;
            }
            return minScore != null ? minScore : 0.0;
        }
    }

    public final String appendSuffix(String reading) {
        return reading + this.suffix;
    }
}
