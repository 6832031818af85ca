/*
 * Names the four shapes that IconView's onDraw can paint.
 */
package app.listeners;

public enum IconKind { SPARKLE, FEATHER, CHECKED, UNCHECKED }
