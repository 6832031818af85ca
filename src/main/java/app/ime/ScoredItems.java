/*
 * Immutable result holder pairing the best reading with its cost and the list of items that go
 * with it.
 */
package app.ime;

import java.util.ArrayList;

public final class ScoredItems {
    public final double bestCost;
    public final String bestReading;
    public final ArrayList bestItems;

    public ScoredItems(double bestCost, String bestReading, ArrayList bestItems) {
        this.bestCost = bestCost;
        this.bestReading = bestReading;
        this.bestItems = bestItems;
    }
}
