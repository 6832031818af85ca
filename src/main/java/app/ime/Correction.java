package app.ime;

import runtime.Checks;

/** A single correction */
public final class Correction {
    /**
     * Only wrong is null-checked; original and right may be null.
     */
    public final int position;
    public final String original;
    public final String wrong;
    public final String right;

    public Correction(int position, String original, String wrong, String right) {
        this.position = position;
        this.original = original;
        Checks.checkParameter(wrong, "wrong");
        this.wrong = wrong;
        this.right = right;
    }
}
