/*
 * Handles a tap on one entry of a list dialog: the tapped index picks an element of items, which
 * goes with the stored label and payload into a coroutine task on the activity's scope. Each
 * constructor fixes kind for one screen, so the casts in onClick agree with the types that
 * constructor accepted.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DialogPickListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final android.app.Activity activity;
    public final String label;
    public final Object payload;
    /**
     * Indexed directly by the tapped position, so it must hold the dialog's entries in display
     * order: SplitText values on the dictionary screen, ChatSettings on the settings screen.
     */
    public final java.util.List items;

    /**
     * Settings-screen form; kind 1 routes taps to the default branch.
     */
    public DialogPickListener(com.telrira.typofree.ui.SettingsActivity activity, String label, String payload, java.util.List items) {
        this.kind = 1;
        this.activity = activity;
        this.label = label;
        this.payload = payload;
        this.items = items;
    }

    /**
     * Dictionary-screen form; kind 0 makes taps launch SaveWordTask.
     */
    public DialogPickListener(java.util.List items, com.telrira.typofree.ui.DictionaryActivity activity, app.ime.LearnedWord payload, String label) {
        this.kind = 0;
        this.items = items;
        this.activity = activity;
        this.payload = payload;
        this.label = label;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int which) {
        switch (kind) {
            case 0:
                {
                    app.listeners.SaveWordTask task = new app.listeners.SaveWordTask((app.ime.LearnedWord) payload, (app.ime.SplitText) items.get(which), label, (com.telrira.typofree.ui.DictionaryActivity) activity, null);
                    BuildersKt.launch(((com.telrira.typofree.ui.DictionaryActivity) activity).scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    return;
                }
            default:
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    String model = ((app.ai.ChatSettings) items.get(which)).baseUrl;
                    com.telrira.typofree.ui.SettingsActivity a = (com.telrira.typofree.ui.SettingsActivity) activity;
                    String email = (String) payload;
                    // Only an empty payload is rejected with a toast; a payload of just spaces has
                    // length above zero and still starts the login task.
                    if (email.length() == 0) {
                        a.showToast("填一下验证码");
                    } else {
                        app.listeners.DeviceLoginTask task = new app.listeners.DeviceLoginTask(a, label, email, model, null);
                        BuildersKt.launch(a.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    }
                    return;
                }
        }
    }
}
