/*
 * Looks up pronunciation candidates for a word on DictSync's dispatcher. It then reports an error,
 * saves the only candidate straight away through SaveWordTask, or lets the user choose among
 * several in a dialog.
 */
package app.listeners

import android.app.AlertDialog
import android.widget.Toast
import app.draw.DictSync
import app.draw.SpellingSuggestion
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import app.ime.LearnedWord
import app.ime.SplitText
import com.telrira.typofree.ui.DictionaryActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickPronunciationTask(
    private val word: String,
    private val activity: DictionaryActivity,
    private val entry: LearnedWord?,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        val (suggestions, error) = withContext(DictSync.dispatcher) { SpellingSuggestion(word, null).invokeSuspend(Unit) as Pair<List<SplitText>, String?> }
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
        } else if (suggestions.size == 1) {
            val pronunciation: SplitText = suggestions[0]
            activity.scope.launch {
                SaveWordTask(entry, pronunciation, word, activity).run()
            }
        } else {
            // Items show each candidate's after text, and DialogPickListener receives the full
            // list. An empty candidate list with no error also reaches this branch.
            AlertDialog.Builder(activity)
                .setTitle("「$word」读哪个音？")
                .setItems(
                    suggestions.map { it.after }.toTypedArray(),
                    DialogPickListener(suggestions, activity, entry, word),
                )
                .setNegativeButton("取消", null)
                .show()
        }
    }
}
