package app.ime.task;

import android.graphics.RectF;

import app.func.ActionCallable;

/**
 * A hit area paired with the actions run on click and long click.
 */
public final class ClickRegion {
    public final RectF bounds;
    public final ActionCallable onClick;
    public final ActionCallable onLongClick;

    public ClickRegion(RectF bounds, ActionCallable onClick, ActionCallable onLongClick) {
        this.bounds = bounds;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }
}
