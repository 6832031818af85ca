package app.ime;

/**
 * One part of a conversion plan built by TypoCorrector's token constructor: either a convertible
 * {@link Clause} or literal {@link Fixed} text. Sealed so that a Kotlin {@code when} over the two
 * is exhaustive.
 */
public abstract sealed class Choice permits Clause, Fixed {
}
