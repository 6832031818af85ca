/*
 * Turns a dialog confirmation into background work: onClick only builds a task and launches it on
 * the activity's coroutine scope, returning at once while the delete or revoke runs in that
 * coroutine. The clicked button index is never read, so the same action runs for whatever button
 * this listener is attached to.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * kind fixes both the casts and the task. 0 deletes one LearnedWord, 1 deletes an ArrayList of
 * them, and any other kind runs RevokeDeviceTask with ChatSettings. A kind that does not match the
 * payload and activity throws ClassCastException.
 */
public final class DialogChoiceListener implements android.content.DialogInterface.OnClickListener {
    public final int kind;
    public final android.app.Activity activity;
    /**
     * Must be a LearnedWord for kind 0, an ArrayList of LearnedWord for kind 1 and a ChatSettings
     * otherwise.
     */
    public final Object payload;

    public DialogChoiceListener(android.app.Activity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int which) {
        switch (kind) {
            case 0:
                {
                    app.listeners.DeleteWordTask task = new app.listeners.DeleteWordTask((app.ime.LearnedWord) payload, (com.telrira.typofree.ui.DictionaryActivity) activity, null);
                    // EmptyCoroutineContext adds nothing to the scope's own context, and DEFAULT
                    // schedules the coroutine immediately.
                    BuildersKt.launch(((com.telrira.typofree.ui.DictionaryActivity) activity).scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    return;
                }
            case 1: /* confirmBatchDelete */
                {
                    com.telrira.typofree.ui.DictionaryActivity a = (com.telrira.typofree.ui.DictionaryActivity) activity;
                    // DictionaryActionTask's batch-delete branch supplies this list, already
                    // narrowed to the words whose keys are selected.
                    app.listeners.DeleteWordsTask task = new app.listeners.DeleteWordsTask((java.util.ArrayList) payload, a, null);
                    BuildersKt.launch(a.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    return;
                }
            default:
                {
                    com.telrira.typofree.ui.SettingsActivity a = (com.telrira.typofree.ui.SettingsActivity) activity;
                    app.listeners.RevokeDeviceTask task = new app.listeners.RevokeDeviceTask(a, (app.ai.ChatSettings) payload, null);
                    BuildersKt.launch(a.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    return;
                }
        }
    }
}
