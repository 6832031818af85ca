/*
 * Handles the submit click for an email address. The input is trimmed and checked for an @; if it
 * has none, a format-error toast is shown. Otherwise the address is stored on the activity, the
 * button is disabled and a SendCode coroutine is launched in the activity's scope. While the
 * button stays disabled, further taps start nothing.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrira.typofree.ui.SettingsActivity;

import java.util.List;

public final class EmailSubmitListener implements View.OnClickListener {
    public final EditText emailInput;
    public final SettingsActivity activity;
    public final Button submitButton;

    public EmailSubmitListener(EditText editText, SettingsActivity settingsActivity, Button button) {
        this.emailInput = editText;
        this.activity = settingsActivity;
        this.submitButton = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        List list = SettingsActivity.plans;
        String email = kotlin.text.StringsKt.trim((CharSequence) this.emailInput.getText().toString()).toString();
        // This is the only validation, a case-sensitive search for '@'. For example, "  a@ "
        // passes after trimming as "a@".
        boolean hasAt = kotlin.text.StringsKt.contains(email, "@", false);
        SettingsActivity settingsActivity = this.activity;
        if (!hasAt) {
            settingsActivity.showToast("邮箱格式不对");
        } else {
            // Stored before the launch so that the later code-verify step, which reads
            // activity.email, uses this same address.
            settingsActivity.email = email;
            Button button = this.submitButton;
            // Disabled until the submit task finishes
            button.setEnabled(false);
            SendCode emailSubmitTask = new SendCode(settingsActivity, email, button, null);
            BuildersKt.launch(settingsActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, emailSubmitTask);
        }
    }
}
