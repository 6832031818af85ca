package app.ime;

import java.util.Comparator;
import java.util.Map;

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
            case 0: return g.e_2.h(((LearnedWord) rhs).lastUsed, ((LearnedWord) lhs).lastUsed);

            case 1: return g.e_2.h((Double) ((Map.Entry) lhs).getValue(), (Double) ((Map.Entry) rhs).getValue());

            // Passing rhs before lhs puts the highest first value first.
            case 2: return g.e_2.h((Double) ((f.b_2) rhs).a, (Double) ((f.b_2) lhs).a);

            default: return g.e_2.h((Double) ((f.b_2) lhs).b, (Double) ((f.b_2) rhs).b);

        }
    }

    public final int kind; public ScoreComparator(int kind) { this.kind = kind; }

}
