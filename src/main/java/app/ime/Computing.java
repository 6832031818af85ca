/*
 * Wraps a non-null provisional string in a TextUtilsKt subtype. Equality, hash and the printed
 * form all depend on that string alone.
 */
package app.ime;

import app.draw.TextUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Computing extends TextUtilsKt {
    public final String provisional;

    public Computing(String provisional) {
        super();
        Intrinsics.checkNotNullParameter(provisional, "provisional");
        this.provisional = provisional;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Computing)) return false;
        Computing it = (Computing) other;
        // Only provisional is compared, so this matches hashCode.
        if (!Intrinsics.areEqual(provisional, it.provisional)) return false;
        return true;
    }

    public int hashCode() {
        return provisional.hashCode();
    }

    public String toString() {
        return "Computing(provisional=" + provisional + ")";
    }
}
