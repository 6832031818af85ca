/*
 * Diff op for characters kept on both sides; equality, hash and string form depend only on the cs
 * list, so two EqualOps over equal lists are interchangeable.
 */
package app.ime;

import java.util.List;
import java.util.Objects;

/** Diff op: characters kept. */
public final class EqualOp extends DiffOp {

    public EqualOp(List cs) {
        super();
        this.cs = cs;
    }

    public final List cs;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Rejects null and the other op kinds, so an InsertOp with the same list is not equal.
        if (!(object instanceof EqualOp)) {
            return false;
        }
        final EqualOp equalOp = (EqualOp) object;
        if (!Objects.equals(cs, equalOp.cs)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Reuses the list's hash, consistent with equals.
        return this.cs.hashCode();
    }

    @Override
    public final String toString() {
        return "Equal(cs=" + this.cs + ')';
    }
}
