/*
 * A ValidationResult variant carrying the reason a value was rejected; equality compares reasons
 * by value, and the hash is the reason's hash.
 */
package app.ime;

import app.draw.ValidationResult;
import java.util.Objects;

public final class Rejected2 extends ValidationResult {
    public final String reason;

    public Rejected2(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Rejected2)) {
            return false;
        } else {
            Rejected2 that = (Rejected2) other;
            return Objects.equals(this.reason, that.reason);
        }
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        // The printed label is Rejected, not the class name, so output reads Rejected(reason=...).
        return "Rejected(reason=" + this.reason + ")";
    }
}
