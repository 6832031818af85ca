/*
 * Wraps a reason string, with equality and hash based on it.
 */
package app.ime;

import app.draw.TextUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class Rejected extends TextUtilsKt {
    public final String reason;

    public Rejected(String reason) {
        // reason is not null-checked. A null reason works in equals but makes hashCode throw
        // NullPointerException.
        this.reason = reason;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Rejected)) return false;
        Rejected it = (Rejected) other;
        if (!Intrinsics.areEqual(reason, it.reason)) return false;
        return true;
    }

    public int hashCode() {
        return reason.hashCode();
    }

    public String toString() {
        return "Rejected(reason=" + reason + ")";
    }
}
