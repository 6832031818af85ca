/*
 * Immutable record of a ranked pinyin entry: a double value plus integer type, stem and rank, all
 * fixed at construction.
 */
package app.ime;

public final class Ranked {
    public final double value;
    public final String pinyin;
    public final int type;
    public final int stem;
    public final int rank;

    public Ranked(double value, String pinyin, int type, int stem, int rank) {
        this.value = value;
        this.pinyin = pinyin;
        this.type = type;
        this.stem = stem;
        this.rank = rank;
    }
}
