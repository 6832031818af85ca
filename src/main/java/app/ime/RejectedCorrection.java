/*
 * CompletionPayload variant that carries a rejection reason; equality, hashing and toString come
 * from that reason string alone.
 */
package app.ime;

import app.draw.CompletionPayload;
import java.util.Objects;

public final class RejectedCorrection extends CompletionPayload {
    public final String reason;

    public RejectedCorrection(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RejectedCorrection)) return false;
        RejectedCorrection other = (RejectedCorrection) obj;
        if (!Objects.equals(this.reason, other.reason)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null reason throws here, even though equals accepts it through Objects.equals.
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        return "Rejected(reason=" + this.reason + ")";
    }
}
