/*
 * A Choice variant that wraps a CandidateClause. CandidateClause keeps Object's equals, so two
 * Clause values are equal only when they wrap the very same clause instance, not merely an
 * equal-looking one.
 */
package app.ime;

import java.util.Objects;

public final class Clause extends Choice {
    public final CandidateClause clause;

    public Clause(CandidateClause clause) {
        this.clause = clause;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Clause)) {
            return false;
        } else {
            Clause that = (Clause) other;
            return Objects.equals(this.clause, that.clause);
        }
    }

    @Override
    public final int hashCode() {
        return this.clause.hashCode();
    }

    @Override
    public final String toString() {
        return "Clause(clause=" + this.clause + ")";
    }
}
