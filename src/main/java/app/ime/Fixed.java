/*
 * A Choice variant holding a literal text, as opposed to the Clause variant that wraps a
 * CandidateClause; equality compares the text by value, and toString shows it as Fixed(text=...).
 */
package app.ime;

import java.util.Objects;

public final class Fixed extends Choice {
    public final String text;

    public Fixed(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Fixed)) {
            return false;
        } else {
            Fixed that = (Fixed) other;
            return Objects.equals(this.text, that.text);
        }
    }

    @Override
    public final int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public final String toString() {
        return "Fixed(text=" + this.text + ")";
    }
}
