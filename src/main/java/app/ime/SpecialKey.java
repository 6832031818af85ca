package app.ime;

/** Special keys that need custom handling */
public enum SpecialKey {
    /**
     * OTHER covers keys that have no constant of their own here.
     */
    SPACE,
    RETURN,
    DELETE,
    ESCAPE,
    UP, DOWN,
    OTHER
}
