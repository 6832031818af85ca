/*
 * Value type over a character list: equality, hash and text form depend only on cs, so two
 * DeleteOps over equal lists are interchangeable.
 */
package app.ime;

import java.util.List;
import java.util.Objects;

/** Diff op: characters deleted. */
public final class DeleteOp extends DiffOp {

    public DeleteOp(List cs) {
        super();
        this.cs = cs;
    }

    public final List cs;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // instanceof also rejects null and the sibling op kinds, so an InsertOp or EqualOp with
        // the same list is never equal.
        if (!(object instanceof DeleteOp)) {
            return false;
        }
        final DeleteOp deleteOp = (DeleteOp) object;
        if (!Objects.equals(cs, deleteOp.cs)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same hash as the list, which keeps it consistent with equals.
        return this.cs.hashCode();
    }

    @Override
    public final String toString() {
        return "Delete(cs=" + this.cs + ')';
    }

}
