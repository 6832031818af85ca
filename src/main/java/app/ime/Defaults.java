package app.ime;

/**
 * Holds nothing, and no code refers to it any more.
 */
public final class Defaults {}
