package app.ime;

/**
 * Holds nothing; FunctionReference kind 0 only casts its receiver to this type.
 */
public final class Defaults {}
