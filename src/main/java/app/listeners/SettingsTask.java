/*
 * A Function0 action whose kind selects one of four settings actions. Kind 0 verifies an emailed
 * code by launching DeviceLoginTask, kind 1 opens the style dialog for a PolishStyle, kind 2 opens
 * a URL, and any other kind confirms removing a device. The two-argument constructor fixes kind 2,
 * so arg is the URL string. The runtime type of arg must match the kind, or the cast throws
 * ClassCastException.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import android.app.AlertDialog;
import android.widget.EditText;

import app.ai.ChatSettings;
import app.ime.PolishStyle;

import com.telrira.typofree.ui.SettingsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingsTask implements Function0 {
    // Selects which action this instance performs
    public final int kind;
    public final SettingsActivity activity;
    public final Object arg;

    public SettingsTask(SettingsActivity settingsActivity, Object obj, int i) {
        this.kind = i;
        this.activity = settingsActivity;
        this.arg = obj;
    }

    public SettingsTask(SettingsActivity settingsActivity, String str) {
        this.kind = 2;
        this.arg = str;
        this.activity = settingsActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        SettingsActivity settingsActivity = this.activity;
        Object obj = this.arg;
        switch (this.kind) {
            case 0:
                // Kind 0 expects arg to be the EditText holding the code. An empty trimmed code
                // only shows a toast and launches nothing.
                String code = kotlin.text.StringsKt.trim((CharSequence) ((EditText) obj).getText().toString()).toString();
                if (code.length() == 0) {
                    settingsActivity.showToast("填一下验证码");
                } else {
                    // Reads the address that EmailSubmitListener stored on the activity, so the
                    // submit step has to run before this one.
                    String str = settingsActivity.email;
                    DeviceLoginTask deviceLoginTask = new DeviceLoginTask(settingsActivity, str, code, null, null);
                    BuildersKt.launch(settingsActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, deviceLoginTask);
                }
                return Unit.INSTANCE;
            case 1:
                List list2 = SettingsActivity.plans;
                settingsActivity.showStyleDialog((PolishStyle) obj);
                return Unit.INSTANCE;
            case 2:
                List list3 = SettingsActivity.plans;
                String str2 = (String) obj;
                // A null URL is ignored and nothing is opened.
                if (str2 != null) {
                    settingsActivity.openUrl(str2);
                }
                return Unit.INSTANCE;
            default:
                List list4 = SettingsActivity.plans;
                // Any kind above 2 lands here, with arg a ChatSettings whose model text appears in
                // the confirmation. The positive button hands the removal to DialogChoiceListener
                // kind 2, and the negative button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                ChatSettings chatSettings = (ChatSettings) obj;
                builder.setMessage("把「" + chatSettings.model + "」从账号里移除？那台设备会被登出。")
                        .setPositiveButton("移除", new DialogChoiceListener(settingsActivity, chatSettings, 2))
                        .setNegativeButton("取消", null).show();
                return Unit.INSTANCE;
        }
    }
}
