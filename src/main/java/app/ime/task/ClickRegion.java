/*
 * Holder whose final fields pair a rectangle with two no-argument callbacks, one for a click and
 * one for a long click.
 */
package app.ime.task;

import android.graphics.RectF;

import kotlin.jvm.functions.Function0;

public final class ClickRegion {
    public final RectF bounds;
    public final Function0 onClick;
    public final Function0 onLongClick;

    public ClickRegion(RectF bounds, Function0 onClick, Function0 onLongClick) {
        this.bounds = bounds;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }
}
