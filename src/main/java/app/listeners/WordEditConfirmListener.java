/*
 * Confirms the word dialog: trimmed, non-empty text that differs from the entry's word starts
 * PickPronunciationTask on the activity's scope with the text, the activity and the entry.
 */
package app.listeners;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class WordEditConfirmListener
        implements android.content.DialogInterface.OnClickListener {
    public final com.telrira.typofree.ui.DictionaryActivity
            activity;
    public final app.ime.LearnedWord entry;
    public final android.widget.EditText wordInput;

    public WordEditConfirmListener(
            com.telrira.typofree.ui.DictionaryActivity activity,
            app.ime.LearnedWord entry, android.widget.EditText wordInput) {
        this.activity = activity;
        this.entry = entry;
        this.wordInput = wordInput;
    }

    @Override
    public final void onClick(android.content.DialogInterface d, int which) {
        int zero = com.telrira.typofree.ui.DictionaryActivity.ZERO;
        String trim = kotlin.text.StringsKt.trim((CharSequence) wordInput.getText().toString()).toString();
        // Blank input is ignored without a message.
        if (trim.length() == 0) {
            return;
        }
        String str = entry != null ? entry.word : null;
        // With a null entry str is null, so any non-empty text passes; an entry "cat" with input "
        // cat " trims to "cat" and stops here.
        if (trim.equals(str)) {
            return;
        }
        app.listeners.PickPronunciationTask task = new app.listeners.PickPronunciationTask(trim, activity, entry, null);
        BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
    }
}
