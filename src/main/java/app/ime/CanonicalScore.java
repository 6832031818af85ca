/*
 * Pairs a canonical spelling with its log-probability; PinyinLookup.lookup returns one for each
 * exact key match.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class CanonicalScore {
    public final String canonical;
    public final double logProb;

    public CanonicalScore(String str, double d) {
        Intrinsics.checkNotNullParameter(str, "canonical");
        this.canonical = str;
        this.logProb = d;
    }
}
