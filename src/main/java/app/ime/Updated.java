package app.ime;

import app.draw.CompletionPayload;

/**
 * Outcome of SpellCorrector.resolvePending when the pending correction got a new text and stays
 * open.
 */
public final class Updated extends CompletionPayload {
    @Override
    public final String toString() {
        return "Updated";
    }
}
