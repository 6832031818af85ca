package app.ime;

import java.util.Comparator;
import java.util.Map;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * Comparator selected by [kind]: 0 orders learned words by last use, newest
 * first; 1 orders map entries by their Double value; 2 orders pairs by their
 * first Double, highest first; any other kind orders pairs by their second
 * Double, lowest first.
 */
public final class ScoreComparator implements Comparator {

    /**
     * A ClassCastException is thrown if the elements do not match the kind chosen at construction.
     */
    @Override public final int compare(Object lhs, Object rhs) {
        switch (this.kind) {
            // The arguments are swapped so that the larger lastUsed sorts first.
            case 0: return ComparisonsKt.compareValues(((LearnedWord) rhs).lastUsed, ((LearnedWord) lhs).lastUsed);

            case 1: return ComparisonsKt.compareValues((Double) ((Map.Entry) lhs).getValue(), (Double) ((Map.Entry) rhs).getValue());

            // Passing rhs before lhs puts the highest first value first.
            case 2: return ComparisonsKt.compareValues((Double) ((Pair) rhs).getFirst(), (Double) ((Pair) lhs).getFirst());

            default: return ComparisonsKt.compareValues((Double) ((Pair) lhs).getSecond(), (Double) ((Pair) rhs).getSecond());

        }
    }

    public final int kind; public ScoreComparator(int kind) { this.kind = kind; }

}
