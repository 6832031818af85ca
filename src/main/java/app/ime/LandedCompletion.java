package app.ime;

import app.draw.TextUtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a required completion. It prints as Landed, like LandedCorrection, so the field name distinguishes
 * them in logs.
 */
public final class LandedCompletion extends TextUtilsKt {
    public final String completion;

    public LandedCompletion(String completion) {
        super();
        Intrinsics.checkNotNullParameter(completion, "completion");
        this.completion = completion;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LandedCompletion)) return false;
        LandedCompletion it = (LandedCompletion) other;
        if (!Intrinsics.areEqual(completion, it.completion)) return false;
        return true;
    }

    public int hashCode() {
        return completion.hashCode();
    }

    public String toString() {
        return "Landed(completion=" + completion + ")";
    }
}
