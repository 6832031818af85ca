package app.ime;

import app.draw.TextUtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the corrected text. It prints with the label Landed, the same label LandedCompletion uses;
 * the field name tells them apart.
 */
public final class Landed2 extends TextUtilsKt {
    public final String corrected;

    public Landed2(String corrected) {
        super();
        Intrinsics.checkNotNullParameter(corrected, "corrected");
        this.corrected = corrected;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Landed2)) return false;
        Landed2 it = (Landed2) other;
        if (!Intrinsics.areEqual((Object) corrected, (Object) it.corrected)) return false;
        return true;
    }

    public int hashCode() {
        return corrected.hashCode();
    }

    public String toString() {
        return "Landed(corrected=" + corrected + ")";
    }
}
