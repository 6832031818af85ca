/*
 * Wraps a non-null corrected string. Equality and hash depend on that string alone.
 */
package app.ime;

import app.draw.TextUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LandedCorrection extends TextUtilsKt {
    public final String corrected;

    public LandedCorrection(String corrected) {
        super();
        Intrinsics.checkNotNullParameter(corrected, "corrected");
        this.corrected = corrected;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LandedCorrection)) return false;
        LandedCorrection it = (LandedCorrection) other;
        if (!Intrinsics.areEqual(corrected, it.corrected)) return false;
        return true;
    }

    public int hashCode() {
        return corrected.hashCode();
    }

    public String toString() {
        // This prints with the same Landed prefix as LandedCompletion.
        return "Landed(corrected=" + corrected + ")";
    }
}
