/*
 * Holds one keyboard key: its kind, its character, its relative width, an optional label, and a
 * bounds rectangle that starts out empty.
 */
package app.ime.task;

import android.graphics.RectF;

public final class KeyModel {
    public final KeyType key;
    public final char code;
    public final float widthWeight;
    public final String label;
    public final RectF bounds;

    public KeyModel(final KeyType key, final char code, final float widthWeight, final String label, final int mask) {
        // Bits of mask mark the arguments left at their defaults.
        final char code2 = (mask & 2) != 0 ? ' ' : code;
        final float widthWeight2 = (mask & 4) != 0 ? 1.0f : widthWeight;
        final String label2 = (mask & 8) != 0 ? null : label;
        this.key = key;
        this.code = code2;
        this.widthWeight = widthWeight2;
        this.label = label2;
        this.bounds = new RectF();
    }
}
