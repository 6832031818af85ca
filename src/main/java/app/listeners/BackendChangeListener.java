/*
 * Stores the backend chosen in a radio group in shared preferences and rebuilds the settings
 * screen. The options list holds pairs whose first element is the key that gets stored. The
 * checked radio id is mapped back to an index in that list.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.telrira.typofree.ui.SettingsActivity;

import java.util.List;

import app.draw.SettingsStore;
import kotlin.jvm.internal.Intrinsics;

public final class BackendChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final List options;

    public BackendChangeListener(SettingsActivity settingsActivity, List list) {
        this.activity = settingsActivity;
        this.options = list;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        SettingsActivity settingsActivity = this.activity;
        SettingsStore prefs = settingsActivity.prefs;
        // If the activity has not set prefs yet, this throws UninitializedPropertyAccessException
        // before anything is written.
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Radio button ids start at 1000
        String backend = (String) ((kotlin.Pair) this.options.get(i - 1000)).getFirst();
        // Example: checked id 1002 reads options[2]. An id below 1000, or one at or past 1000 plus
        // the list size, throws IndexOutOfBoundsException.
        Intrinsics.checkNotNullParameter(backend, "v");
        // apply() writes asynchronously, and rebuildUi then redraws the screen around the new
        // choice.
        prefs.prefs.edit().putString("backend", backend).apply();
        settingsActivity.rebuildUi();
    }
}
