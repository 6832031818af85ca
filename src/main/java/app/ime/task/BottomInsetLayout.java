/*
 * Each time window insets are applied, this layout pads its bottom edge by the navigation-bar
 * inset so its children sit above the bar, then returns the insets unchanged.
 */
package app.ime.task;

import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class BottomInsetLayout extends LinearLayout {
    /**
     * A {@link LinearLayout} that adds bottom padding to accommodate the navigation bar.
     */

    @Override
    public final WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        Intrinsics.checkNotNullParameter(insets, "insets");
        int bottom;
        // API 30 and later read the navigation-bar inset type; older releases use the system
        // window bottom inset instead.
        if (Build.VERSION.SDK_INT >= 30) {
            bottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
        } else {
            bottom = insets.getSystemWindowInsetBottom();
        }
        // Left, top and right padding are reset to zero as well, so any padding set on them
        // elsewhere is overwritten here.
        this.setPadding(0, 0, 0, bottom);
        return insets;
    }

    public BottomInsetLayout(final Context context) {
        super(context);
    }
}
