/*
 * Abstract base of the diff ops EqualOp, InsertOp and DeleteOp; it has no members.
 */
package app.ime;

public abstract class DiffOp {
}
