package app.draw;

/**
 * Base of the small result values of the learning steps: the outcome of a pending correction
 * (app.ime.Outcome, app.ime.Updated) and the accepted and rejected correction payloads.
 */
public abstract class CompletionPayload {
}
