/*
 * Abstract class with no members. It cannot be instantiated and adds nothing to its subclasses.
 */
package app.ime;

public abstract class KeyCodeMapping {}
