/*
 * Routes a switch's new checked state to one of two sinks fixed at construction: a named boolean
 * preference held by the settings activity, or a caller's one-argument callback. The target is
 * cast on every change rather than in the constructor, so a kind paired with the wrong target type
 * builds fine and only throws ClassCastException when the switch is toggled.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener for several switches, chosen by kind. Kinds 0–3 cast target to SettingsActivity and
 * write one boolean preference each. Any other kind casts target to Function1 and passes it the new
 * state.
 */
public final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    /**
     * Values 0 to 3 each map to one preference key; every other value, negative ones included,
     * takes the callback branch.
     */
    public final int kind;
    /**
     * Held as Object so one class can carry either the activity or the callback; its real type
     * must agree with kind.
     */
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton v, boolean z) {
        switch (kind) {
            case 0: /* hapticsSwitch */
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    // A null button throws here, before any preference is touched.
                    Intrinsics.checkNotNullParameter(v, "<unused var>");
                    app.draw.SettingsStore p = ((com.telrira.typofree.ui.SettingsActivity) target).prefs;
                    // A null prefs means the activity's store was never set; the throw reports
                    // that instead of dropping the change silently.
                    if (p != null) {
                        // Each toggle opens a fresh editor; apply updates the in-memory values at
                        // once and writes to disk in the background, so the click handler does not
                        // block.
                        p.prefs.edit().putBoolean("haptics", z).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    }
                    return;
                }
            case 1: /* swipeSwitch */
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    Intrinsics.checkNotNullParameter(v, "<unused var>");
                    app.draw.SettingsStore p = ((com.telrira.typofree.ui.SettingsActivity) target).prefs;
                    if (p != null) {
                        p.prefs.edit().putBoolean("swipeTyping", z).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    }
                    return;
                }
            case 2: /* touchSwitch */
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    Intrinsics.checkNotNullParameter(v, "<unused var>");
                    app.draw.SettingsStore p = ((com.telrira.typofree.ui.SettingsActivity) target).prefs;
                    if (p != null) {
                        p.prefs.edit().putBoolean("touchCorrection", z).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    }
                    return;
                }
            case 3: /* softWithHw */
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    Intrinsics.checkNotNullParameter(v, "<unused var>");
                    app.draw.SettingsStore p = ((com.telrira.typofree.ui.SettingsActivity) target).prefs;
                    if (p != null) {
                        p.prefs.edit().putBoolean("soft_with_hw", z).apply();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    }
                    return;
                }
            default:
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    Intrinsics.checkNotNullParameter(v, "<unused var>");
                    ((kotlin.jvm.functions.Function1) target).invoke(Boolean.valueOf(z));
                    return;
                }
        }
    }
}
