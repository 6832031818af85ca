package app.draw;

/**
 * Verdict of a rewrite check (PolishGate.validate, the completion gate): app.ime.Accepted with
 * the cleaned text, or app.ime.Rejected2 with the reason.
 */
public abstract class ValidationResult {
}
