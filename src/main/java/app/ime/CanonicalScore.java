package app.ime;

public final class CanonicalScore {
    public final String canonical;
    public final double logProb;

    /**
     * Result of PinyinLookup.lookup: the stored spelling and its natural-log cost.
     */
    public CanonicalScore(String str, double d) {
        r.f_2.e(str, "canonical");
        this.canonical = str;
        this.logProb = d;
    }
}
