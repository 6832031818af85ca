/*
 * Deletes a batch of learned words in one deleteEntries call, then clears the activity's
 * selection, leaves selection mode and shows a toast. The list reload runs last, so it sees both
 * the deletion and the reset selection.
 */
package app.listeners

import android.widget.Toast
import app.draw.DictSync
import app.ime.LearnedWord
import com.telrira.typofree.ui.DictionaryActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Deletes the [words] selected in [DictionaryActivity]. */
class DeleteWordsTask(private val words: ArrayList<LearnedWord>, private val activity: DictionaryActivity, unused: Continuation<*>? = null) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        DictSync.deleteEntries(words)
        activity.selected.clear()
        activity.selecting = false
        // With one word the toast names it; with more it gives the count.
        Toast.makeText(
            activity,
            if (words.size == 1) "已删除「${words[0].word}」" else "已删除 ${words.size} 个词",
            Toast.LENGTH_SHORT,
        ).show()
        activity.loadWords()
    }
}
