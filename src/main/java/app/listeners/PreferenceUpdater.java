/*
 * A single Function1 callback whose kind, fixed at construction, selects one of several settings
 * updates. Kinds 0 to 2 take a Boolean and write the learning, polish or completion flag. Kinds 3
 * and 4 take a string and set the polish style or the active profile through SettingsStore. Kind 5
 * and every other kind only store the chosen plan or cycle on the activity. All branches except 0
 * to 2 then rebuild the UI, and every branch returns Unit.
 */
package app.listeners;

import app.draw.SettingsStore;

import com.telrira.typofree.ui.SettingsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PreferenceUpdater implements Function1 {
    // Selects which setting this instance updates
    public final int kind;
    public final SettingsActivity activity;

    public PreferenceUpdater(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (this.kind) {
            case 0: {
                // Kinds 0 to 2 cast obj to Boolean. A non-Boolean argument throws
                // ClassCastException, and a null one throws NullPointerException on unboxing. The
                // flag is written with apply() and the screen is not rebuilt.
                boolean learningOn = ((Boolean) obj).booleanValue();
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.prefs.edit().putBoolean("learning_on", learningOn).apply();
                return unit;
            }
            case 1: {
                boolean polishOn = ((Boolean) obj).booleanValue();
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.prefs.edit().putBoolean("polish_on", polishOn).apply();
                return unit;
            }
            case 2: {
                boolean completionOn = ((Boolean) obj).booleanValue();
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.prefs.edit().putBoolean("completion_on", completionOn).apply();
                return unit;
            }
            case 3: {
                String str = (String) obj;
                List list = SettingsActivity.plans;
                // Fails fast on a null argument, before prefs is read.
                Intrinsics.checkNotNullParameter(str, "it");
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.setPolishStyle(str);
                settingsActivity.rebuildUi();
                return unit;
            }
            case 4: {
                String str2 = (String) obj;
                List list = SettingsActivity.plans;
                Intrinsics.checkNotNullParameter(str2, "it");
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs.setActiveProfile(str2);
                // Clears the stored connection test result, so the redrawn screen does not show a
                // result from before the profile switch.
                settingsActivity.testResult = null;
                settingsActivity.rebuildUi();
                return unit;
            }
            case 5: {
                String str3 = (String) obj;
                List list = SettingsActivity.plans;
                Intrinsics.checkNotNullParameter(str3, "it");
                // Kind 5 and the default branch change only activity fields and persist nothing.
                // Any kind above 5, or any negative kind, ends up in the cycle branch.
                settingsActivity.selectedPlan = str3;
                settingsActivity.rebuildUi();
                return unit;
            }
            default: {
                String str4 = (String) obj;
                List list = SettingsActivity.plans;
                Intrinsics.checkNotNullParameter(str4, "it");
                settingsActivity.selectedCycle = str4;
                settingsActivity.rebuildUi();
                return unit;
            }
        }
    }
}
