package app.ime;

import app.draw.CompletionPayload;

/**
 * Outcome of SpellCorrector.resolvePending: the pending text stayed the same (UNCHANGED), or the
 * pending correction ends and is learned from (FINALIZE). A replaced text is an Updated.
 */
public final class Outcome extends CompletionPayload {
    public static final Outcome UNCHANGED = new Outcome("Unchanged");
    public static final Outcome FINALIZE = new Outcome("Finalize");

    public final String name;

    private Outcome(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
