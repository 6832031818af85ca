/*
 * Wraps a list of CharScore items; firstChar reads the key of the first one.
 */
package app.ime;

import java.util.List;

public final class KeyPressSequence {
    public final List items;

    public KeyPressSequence(List items) {
        this.items = items;
    }

    public final char firstChar() {
        // Throws on an empty list.
        return ((CharScore) this.items.get(0)).key;
    }
}
