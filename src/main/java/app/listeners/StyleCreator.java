/*
 * A Function0 with two actions chosen by kind. Kind 0 opens the dialog for creating a polish
 * style. When two or more styles already exist and the subscription is inactive, it shows a
 * subscribe prompt instead. Any other kind appends a new backend profile with a random UUID and
 * empty fields, saves the list, makes the new profile active and redraws.
 */
package app.listeners;

import android.app.AlertDialog;

import com.telrira.typofree.ui.SettingsActivity;

import java.util.List;
import java.util.UUID;

import app.draw.BackendProfile;
import app.draw.SettingsStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StyleCreator implements Function0 {
    // Selects which action this instance performs
    public final int kind;
    public final List items;
    public final SettingsActivity activity;

    public StyleCreator(List list, SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.items = list;
        this.activity = settingsActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        SettingsActivity settingsActivity = this.activity;
        List list = this.items;
        switch (this.kind) {
            case 0: {
                List list2 = SettingsActivity.plans;
                // Example: with one style the dialog opens without checking the subscription,
                // while with two or more an unsubscribed user gets the prompt. Prefs is read only
                // once this limit is reached.
                if (list.size() >= 2) {
                    SettingsStore prefs = settingsActivity.prefs;
                    if (prefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    if (!prefs.isSubscriptionActive()) {
                        // The confirm button hands off to SettingsActionListener kind 4. Cancel
                        // only closes the dialog, and in both cases the style dialog is not
                        // opened.
                        new AlertDialog.Builder(settingsActivity)
                                .setMessage("免费版最多 2 个风格，订阅后不限。")
                                .setPositiveButton("去订阅", new SettingsActionListener(settingsActivity, 4))
                                .setNegativeButton("取消", null).show();
                        return Unit.INSTANCE;
                    }
                }
                settingsActivity.showStyleDialog(null);
                return Unit.INSTANCE;
            }
            default: {
                List list3 = SettingsActivity.plans;
                String uuid = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                // The default name counts from the current list size. For example, with 3 profiles
                // the suffix is 4.
                BackendProfile backendProfile = new BackendProfile(uuid, "新服务 " + (list.size() + 1), "", "", "");
                SettingsStore prefs = settingsActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Saves the old list with the new profile at the end. The profile is then
                // activated by its UUID and the test result is cleared before the screen is
                // redrawn.
                prefs.saveProfiles((java.util.ArrayList) kotlin.collections.CollectionsKt.plus(list, backendProfile));
                SettingsStore prefs2 = settingsActivity.prefs;
                if (prefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prefs2.setActiveProfile(uuid);
                settingsActivity.testResult = null;
                settingsActivity.rebuildUi();
                return Unit.INSTANCE;
            }
        }
    }
}
