/*
 * Immutable snapshot holding text, pinyin, a cursor position and a list of PolishShot values in
 * final fields.
 */
package app.ime;

import java.util.List;

public final class ContextSnapshot { public final String text; public final List<PolishShot> candidates; public final String pinyin; public final int cursor; public ContextSnapshot(String text, String previousText, String pinyin, List candidates, int cursor) { this.text = text; this.pinyin = pinyin; this.candidates = candidates; this.cursor = cursor; } }
