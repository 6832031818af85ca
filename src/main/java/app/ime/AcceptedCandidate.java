/*
 * Outcome subtype carrying one accepted text; its equality, hash and string form all depend on
 * that text alone.
 */
package app.ime;

import app.core.Outcome;
import kotlin.jvm.internal.Intrinsics;

public final class AcceptedCandidate extends Outcome {
    public final String text;

    public AcceptedCandidate(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AcceptedCandidate)) {
            return false;
        }
        AcceptedCandidate candidate = (AcceptedCandidate) other;
        // Intrinsics.areEqual compares null-safely, so two instances that both hold null text
        // count as equal here.
        if (Intrinsics.areEqual(text, candidate.text)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "Accepted(text=" + text + ")";
    }
}
