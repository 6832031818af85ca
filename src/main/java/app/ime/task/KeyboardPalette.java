/*
 * Builds the full colour set for the keyboard UI from the current configuration. Light or dark
 * values are chosen once, in the constructor, from the night bits of the UI mode. The palette does
 * not follow later configuration changes, so a new instance is needed for that. Several fields at
 * the end are aliases of earlier ones rather than colours of their own.
 */
package app.ime.task;

import android.content.ContextWrapper;
import android.graphics.Color;

public final class KeyboardPalette {
    public final boolean dark;
    public final int surface;
    public final int background;
    public final int keyFill;
    public final int keyPressed;
    public final int mutedFill;
    public final int shadow;
    public final int primaryText;
    public final int secondaryText;
    public final int divider;
    public final int brandAccent;
    public final int accent;
    public final int popupBackground;
    public final int onAccent;
    public final int errorColor;
    // Fills and text of the settings and dictionary screens and the strip's accent parts.
    public final int accentBackground;
    public final int buttonBackground;
    public final int cardBackground;
    public final int successColor;
    public final int successText;
    public final int panelBackground;
    // Pressed highlight of the strip's buttons, chips and candidates.
    public final int keyBorder;

    public KeyboardPalette(final ContextWrapper contextWrapper) {
        // Night mode when the UI mode's night bits are set.
        boolean dark;
        // 0x30 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES. Both "not night"
        // and "undefined" therefore give the light palette.
        if ((contextWrapper.getResources().getConfiguration().uiMode & 0x30) == 32) {
            dark = true;
        } else {
            dark = false;
        }
        this.dark = dark;
        surface = dark ? Color.parseColor("#0E131D") : Color.parseColor("#F4F6F9");
        background = dark ? Color.parseColor("#0E131D") : Color.parseColor("#E6E9EE");
        // -1 is the ARGB int for opaque white, so in light mode the keys are white.
        keyFill = dark ? Color.parseColor("#283243") : -1;
        keyPressed = Color.parseColor(dark ? "#3A475E" : "#C9CFD8");
        mutedFill = dark ? Color.parseColor("#1B2230") : Color.parseColor("#BFC6D1");
        shadow = Color.parseColor(dark ? "#05080D" : "#9AA3B0");
        primaryText = dark ? Color.parseColor("#E9EEF5") : Color.parseColor("#0E131D");
        secondaryText = Color.parseColor(dark ? "#8893A6" : "#6B7585");
        divider = Color.parseColor(dark ? "#232C3B" : "#D9DEE5");
        // brandAccent is the same in both modes. accent matches it only in dark mode.
        brandAccent = Color.parseColor("#49E7AD");
        accent = Color.parseColor(!dark ? "#0F9F6E" : "#49E7AD");
        popupBackground = dark ? Color.parseColor("#1B2230") : -1;
        // onAccent is fixed, but MicButtonView uses it only in dark mode and draws white on the
        // accent in light mode.
        onAccent = Color.parseColor("#0E131D");
        errorColor = Color.parseColor(dark ? "#FF7A7A" : "#D64545");
        // These assignments copy earlier colours. Changing, for example, keyFill also changes
        // panelBackground, and keyPressed also changes keyBorder.
        accentBackground = brandAccent;
        buttonBackground = mutedFill;
        cardBackground = popupBackground;
        successColor = brandAccent;
        successText = accent;
        panelBackground = keyFill;
        keyBorder = keyPressed;
    }
}
