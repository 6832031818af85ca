/*
 * Records a position with the original, wrong and right strings. Only wrong is null-checked, so
 * original and right may be null.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

/** A single correction */
public final class Correction {
    public final int position;
    public final String original;
    public final String wrong;
    public final String right;

    public Correction(int position, String original, String wrong, String right) {
        this.position = position;
        this.original = original;
        Intrinsics.checkNotNullParameter(wrong, "wrong");
        this.wrong = wrong;
        this.right = right;
    }
}
