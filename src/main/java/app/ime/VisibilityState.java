/*
 * Two singleton states, Shown and Hidden, which compare by identity.
 */
package app.ime;

import app.draw.TextUtilsKt;

public final class VisibilityState extends TextUtilsKt {
    public static final VisibilityState Shown = new VisibilityState();
    public static final VisibilityState Hidden = new VisibilityState();
}
