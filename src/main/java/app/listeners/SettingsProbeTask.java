/*
 * Reads the four connection fields into a BackendProfile, shows an in-progress message and starts
 * ConnectionTestTask on the activity's scope; the test itself runs in that coroutine.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** Settings 里「探活」按钮的点击待办。 */
public final class SettingsProbeTask implements kotlin.jvm.functions.Function0 {
    public final com.telrira.typofree.ui.SettingsActivity
            activity;
    public final android.widget.EditText hostInput;
    public final android.widget.EditText portInput;
    public final android.widget.EditText userInput;
    public final android.widget.EditText tokenInput;

    public SettingsProbeTask(
            com.telrira.typofree.ui.SettingsActivity activity,
            android.widget.EditText hostInput, android.widget.EditText portInput,
            android.widget.EditText userInput, android.widget.EditText tokenInput) {
        this.activity = activity;
        this.hostInput = hostInput;
        this.portInput = portInput;
        this.userInput = userInput;
        this.tokenInput = tokenInput;
    }

    @Override
    public final Object invoke() {
        // The fields are read once here, so edits made after the tap do not affect the running
        // test.
        app.draw.BackendProfile profile = com.telrira.typofree.ui.SettingsActivity.readProfile(hostInput, portInput, userInput, tokenInput, "probe");
        activity.testResult = "正在测试…";
        // The message is set and drawn before launching, so it is visible while the test runs;
        // nothing here cancels a test started by an earlier tap.
        activity.rebuildUi();
        app.listeners.ConnectionTestTask task = new app.listeners.ConnectionTestTask(profile, activity, null);
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
        return kotlin.Unit.INSTANCE;
    }
}
