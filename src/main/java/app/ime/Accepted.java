/*
 * A ValidationResult variant that carries the accepted text; two instances are equal when their
 * texts are equal (null-tolerant through Objects.equals), and the hash comes straight from the
 * text.
 */
package app.ime;

import app.draw.ValidationResult;
import java.util.Objects;

public final class Accepted extends ValidationResult {
    public final String text;

    public Accepted(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Accepted)) {
            return false;
        } else {
            Accepted that = (Accepted) other;
            return Objects.equals(this.text, that.text);
        }
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "Accepted(text=" + this.text + ")";
    }
}
