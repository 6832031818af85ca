/*
 * Describes one input event: its kind, an optional special key, a modifier bitmask, and the
 * characters with and without modifiers applied. Equality and hash cover all five fields.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class KeyInput {
    public final EventKind kind;
    public final SpecialKey special;
    public final int modifiers;
    public final String characters;
    public final String charactersIgnoringModifiers;

    /**
     * Builds a FLAGS_CHANGED event that carries only modifiers. The special key and both character
     * fields are null.
     */
    public KeyInput(int modifiers) {
        this(EventKind.FLAGS_CHANGED, null, modifiers, null, null);
    }

    public KeyInput(EventKind kind, SpecialKey special, int modifiers, String characters, String charactersIgnoringModifiers) {
        this.kind = kind;
        this.special = special;
        this.modifiers = modifiers;
        this.characters = characters;
        this.charactersIgnoringModifiers = charactersIgnoringModifiers;
    }

    /**
     * Returns true if any bit of mask is set. For example, modifiers 0b0100 with mask 0b0110 gives
     * true, and a mask of 0 is always false.
     */
    public final boolean hasModifier(int mask) {
        return (modifiers & mask) != 0;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyInput)) return false;
        KeyInput it = (KeyInput) other;
        EventKind otherKind = it.kind;
        // Enum values are singletons, so identity comparison is enough for kind and special.
        if (kind != otherKind) return false;
        if (special != it.special) return false;
        if (modifiers != it.modifiers) return false;
        if (!Intrinsics.areEqual(characters, it.characters)) return false;
        if (!Intrinsics.areEqual(charactersIgnoringModifiers, it.charactersIgnoringModifiers))
            return false;
        return true;
    }

    public int hashCode() {
        // kind must be non-null here, although equals accepts a null kind. The constructor does
        // not check it.
        int result = kind.hashCode();
        result = result * 31 + (special == null ? 0 : special.hashCode());
        result = result * 31 + Integer.hashCode(modifiers);
        result = result * 31 + (characters == null ? 0 : characters.hashCode());
        result = result * 31 + (charactersIgnoringModifiers == null ? 0 : charactersIgnoringModifiers.hashCode());
        return result;
    }

    public String toString() {
        return "KeyInput(kind=" + kind + ", special=" + special + ", modifiers=" + modifiers + ", characters=" + characters + ", charactersIgnoringModifiers=" + charactersIgnoringModifiers + ")";
    }
}
