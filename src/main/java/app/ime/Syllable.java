/*
 * Pairs a syllable code with an optional pinyin. Equality covers both fields.
 */
package app.ime;

import kotlin.jvm.internal.Intrinsics;

public final class Syllable {
    public final String code;

    /** The pinyin for this syllable, if any. */
    public final String pinyin;

    public Syllable(String code, String pinyin) {
        this.code = code;
        this.pinyin = pinyin;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Syllable)) return false;
        Syllable it = (Syllable) other;
        // code must be non-null, while pinyin is compared null-safely.
        if (!code.equals(it.code)) return false;
        if (!Intrinsics.areEqual(pinyin, it.pinyin)) return false;
        return true;
    }

    public int hashCode() {
        int result = code.hashCode();
        result = result * 31 + (pinyin == null ? 0 : pinyin.hashCode());
        // The last term is the same for every instance, so it does not break consistency with
        // equals.
        return result * 31 + Boolean.hashCode(true);
    }

    public String toString() {
        return "Syllable(code=" + code + ", pinyin=" + pinyin + ", isComplete=true)";
    }
}
