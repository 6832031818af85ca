/*
 * Immutable wrapper around a single composition text string.
 */
package app.ime;

public final class Composition { public final String text; public Composition(String text) { this.text = text; } }
