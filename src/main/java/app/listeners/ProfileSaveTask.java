/*
 * Saves a backend profile from the four input fields, either replacing the edited profile or
 * adding a new one. The old entry is removed, and the new one is inserted at the old entry's
 * position, or appended if there was none. The list is then persisted, the saved profile is made
 * active and a saved toast is shown. An existing id is kept, while a missing id or the legacy id
 * gets a fresh random UUID.
 */
package app.listeners;

import android.widget.EditText;

import com.telrira.typofree.ui.SettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.draw.BackendProfile;
import app.draw.SettingsStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileSaveTask implements Function0 {
    public final SettingsActivity activity;
    public final BackendProfile profile;
    public final List profiles;
    public final EditText firstInput;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final EditText fourthInput;

    public ProfileSaveTask(SettingsActivity settingsActivity, BackendProfile backendProfile, List list, EditText editText, EditText editText2, EditText editText3, EditText editText4) {
        this.activity = settingsActivity;
        this.profile = backendProfile;
        this.profiles = list;
        this.firstInput = editText;
        this.secondInput = editText2;
        this.thirdInput = editText3;
        this.fourthInput = editText4;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        SettingsActivity settingsActivity = this.activity;
        BackendProfile backendProfile = this.profile;
        List list = this.profiles;
        EditText editText = this.firstInput;
        EditText editText2 = this.secondInput;
        EditText editText3 = this.thirdInput;
        EditText editText4 = this.fourthInput;
        List list2 = SettingsActivity.plans;
        String id = backendProfile != null ? backendProfile.id : null;
        // The "legacy" profile is saved under a fresh id
        if (id == null || id.equals("legacy")) {
            id = null;
        }
        // Example: editing the profile with id legacy removes that entry and inserts the rebuilt
        // one under a new UUID, and that UUID becomes the active profile.
        if (id == null) {
            String uuid = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
            id = uuid;
        }
        BackendProfile readProfile = SettingsActivity.readProfile(editText, editText2, editText3, editText4, id);
        SettingsStore prefs = settingsActivity.prefs;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Drops every entry whose id equals the original profile's id. When profile is null the
        // comparison is against null, so every entry is kept.
        ArrayList filter = new ArrayList();
        for (Object item : list) {
            if (!((BackendProfile) item).id.equals(backendProfile != null ? backendProfile.id : null)) {
                filter.add(item);
            }
        }
        // Position of the edited profile, -1 if it is new
        Iterator it = list.iterator();
        // Searching the unfiltered list is enough, because every entry before the first match
        // survives the filter, so i is still the right slot in the filtered copy.
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            if (((BackendProfile) it.next()).id.equals(backendProfile != null ? backendProfile.id : null)) {
                break;
            }
            i++;
        }
        ArrayList mutableCopy = (ArrayList) kotlin.collections.CollectionsKt.toMutableList(filter);
        int size = mutableCopy.size();
        // A new profile (i is -1) goes at the end. Example: for [A, B, C] with B edited, i is 1
        // and the filtered list is [A, C]; inserting at 1 gives [A, B', C].
        if (i < 0) {
            i = size;
        }
        mutableCopy.add(Math.min(i, size), readProfile);
        prefs.saveProfiles(mutableCopy);
        SettingsStore prefs2 = settingsActivity.prefs;
        if (prefs2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        // Activates the id that was actually written, which is the fresh UUID when one was
        // generated.
        prefs2.setActiveProfile(id);
        settingsActivity.showToast("已保存");
        return Unit.INSTANCE;
    }
}
