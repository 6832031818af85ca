/*
 * Three singleton states. There is no equals override, so states compare by identity.
 */
package app.ime;

import app.draw.TextUtilsKt;

/** Loading state */
public final class LoadState extends TextUtilsKt {
    public static final LoadState Loading = new LoadState();
    public static final LoadState Loaded = new LoadState();
    public static final LoadState Failed = new LoadState();
}
