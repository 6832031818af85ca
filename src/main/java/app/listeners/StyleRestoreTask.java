/*
 * A Function0 with three restore-or-delete actions chosen by kind, each building a new list from
 * the one passed in and persisting it through SettingsStore. Kind 0 resets a customised polish
 * style to the preset with the same id, keeping its position. Kind 1 deletes a polish style and
 * switches the selected style to professional. Any other kind deletes a backend profile and clears
 * the active profile and the test result. Kind 0 writes and redraws only when a matching preset
 * exists, and the last kind only when the profile is non-null.
 */
package app.listeners;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.draw.BackendProfile;
import app.draw.SettingsStore;
import app.ime.PolishStyle;
import com.telrira.typofree.ui.SettingsActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StyleRestoreTask implements Function0 {
    // Selects which action this instance performs
    public final int kind;
    public final SettingsActivity activity;
    public final List items;
    public final Object target;

    public StyleRestoreTask(Object obj, SettingsActivity settingsActivity, List list, int i) {
        this.kind = i;
        this.target = obj;
        this.activity = settingsActivity;
        this.items = list;
    }

    /**
     * This constructor fixes kind 1, so target is the style to delete.
     */
    public StyleRestoreTask(SettingsActivity settingsActivity, List list, PolishStyle polishStyle) {
        this.kind = 1;
        this.activity = settingsActivity;
        this.items = list;
        this.target = polishStyle;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object obj;
        SettingsActivity settingsActivity = this.activity;
        List list = this.items;
        Object obj2 = this.target;
        switch (this.kind) {
            case 0: {
                List list2 = SettingsActivity.plans;
                List presets = PolishStyle.PRESETS;
                String targetId = ((PolishStyle) obj2).id;
                // Find the preset with the same id
                Iterator it = PolishStyle.PRESETS.iterator();
                // A linear scan that leaves obj as the first preset whose id equals targetId, or
                // null once the iterator runs out.
                do {
                    if (!it.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = it.next();
                } while (!((PolishStyle) obj).id.equals(targetId));
                PolishStyle polishStyle = (PolishStyle) obj;
                // For an id that no preset has, nothing is saved, no toast is shown and nothing is
                // redrawn.
                if (polishStyle != null) {
                    SettingsStore prefs = settingsActivity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    Iterable iterable = list;
                    // Maps each style to itself except those with the matching id, which become
                    // the preset, so list order and size are kept. Example: [a, b*, c] with b*
                    // edited becomes [a, b, c].
                    ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    Iterator it2 = iterable.iterator();
                    while (it2.hasNext()) {
                        PolishStyle polishStyle2 = (PolishStyle) it2.next();
                        if (polishStyle2.id.equals(polishStyle.id)) {
                            polishStyle2 = polishStyle;
                        }
                        arrayList.add(polishStyle2);
                    }
                    prefs.savePolishStyles(arrayList);
                    settingsActivity.showToast("已恢复");
                    settingsActivity.rebuildUi();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                ArrayList remaining = new ArrayList();
                for (Object item : list) {
                    // Removes every style with the target id. A list without that id is saved
                    // unchanged.
                    if (!((PolishStyle) item).id.equals(((PolishStyle) obj2).id)) {
                        remaining.add(item);
                    }
                }
                prefs.savePolishStyles(remaining);
                SettingsStore prefs2 = settingsActivity.prefs;
                if (prefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The selection is switched to professional whatever style was selected before.
                prefs2.setPolishStyle("professional");
                settingsActivity.rebuildUi();
                return Unit.INSTANCE;
            }
            default: {
                List list3 = SettingsActivity.plans;
                BackendProfile backendProfile = (BackendProfile) obj2;
                // A null profile makes this branch do nothing.
                if (backendProfile != null) {
                    String str = backendProfile.id;
                    SettingsStore prefs = settingsActivity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    ArrayList remaining = new ArrayList();
                    for (Object item : list) {
                        if (!((BackendProfile) item).id.equals(str)) {
                            remaining.add(item);
                        }
                    }
                    prefs.saveProfiles(remaining);
                    SettingsStore prefs2 = settingsActivity.prefs;
                    if (prefs2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The active profile becomes the empty string rather than one of the remaining
                    // profiles, and the old test result is dropped along with it.
                    prefs2.setActiveProfile("");
                    settingsActivity.testResult = null;
                    settingsActivity.rebuildUi();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
