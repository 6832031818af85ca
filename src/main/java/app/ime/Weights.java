package app.ime;

/**
 * The three weights are stored as given, with no range checks.
 */
public final class Weights {
    public final double unigramWeight;
    public final double bigramWeight;
    public final double trigramWeight;

    public Weights(double unigramWeight, double bigramWeight, double trigramWeight) {
        this.unigramWeight = unigramWeight;
        this.bigramWeight = bigramWeight;
        this.trigramWeight = trigramWeight;
    }
}
