/*
 * Six outcomes a commit can end with, as kept in CommitRecord.status.
 */
package app.ime;

public enum CommitStatus {
    CORRECTED,
    WRITTEN,
    AGREED,
    DECLINED,
    SINGLE_CANDIDATE,
    NO_CONTEXT,
    ;

    CommitStatus() {}
}
