/*
 * Carries out one of five settings-screen dialog confirmations chosen by kind, ignoring which
 * button was pressed. Kinds 0 to 2 hand off to the system app-details screen or to a coroutine on
 * the activity's scope; kind 3 and the default act on SettingsStore directly and may rebuild the
 * UI.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsActionListener
        implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final com.telrira.typofree.ui.SettingsActivity
            activity;

    public SettingsActionListener(
            com.telrira.typofree.ui.SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int which) {
        com.telrira.typofree.ui.SettingsActivity a = activity;
        switch (kind) {
            case 0:
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    // The app-details action needs a package: URI naming this app, built from
                    // getPackageName.
                    a.startActivity(new android.content.Intent("android.settings.APPLICATION_DETAILS_SETTINGS", android.net.Uri.parse("package:" + a.getPackageName())));
                    return;
                }
            case 1:
                {
                    // Launch returns at once; the clearing itself runs in
                    // ClearLocalDictionaryTask.
                    BuildersKt.launch(a.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearLocalDictionaryTask(a, null));
                    return;
                }
            case 2:
                {
                    BuildersKt.launch(a.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeleteCloudDictionaryTask(a, null));
                    return;
                }
            case 3:
                {
                    app.draw.SettingsStore p = a.prefs;
                    if (p != null) {
                        // One editor removes both keys and clears sub_active in a single apply,
                        // and account is nulled before rebuildUi so the redrawn screen no longer
                        // has an account object.
                        p.prefs.edit().remove("license_key").remove("email").putBoolean("sub_active", false).apply();
                        a.account = null;
                        a.rebuildUi();
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    }
                    return;
                }
            default:
                {
                    app.draw.SettingsStore p = a.prefs;
                    if (p != null) {
                        // With a stored license key the screen is only rebuilt; without one an
                        // external page opens through openUrl.
                        if (p.hasLicenseKey()) {
                            a.rebuildUi();
                        } else {
                            a.openUrl("https://shop.example/#buy");
                        }
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    }
                    return;
                }
        }
    }
}
