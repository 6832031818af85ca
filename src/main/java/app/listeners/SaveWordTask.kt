/*
 * Saves a word with the chosen pronunciation's before text: an existing entry goes through
 * saveIfChanged, a new one through saveEntry. A toast reports failure, or success worded as saved
 * versus added, and the list reloads either way, so a failed save still refreshes.
 */
package app.listeners

import android.widget.Toast
import app.draw.DictSync
import app.ime.LearnedWord
import app.ime.SplitText
import com.telrira.typofree.ui.DictionaryActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class SaveWordTask(
    private val entry: LearnedWord?,
    private val pronunciation: SplitText,
    private val word: String,
    private val activity: DictionaryActivity,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        val ok = if (entry != null) {
            DictSync.saveIfChanged(entry, pronunciation.before, word)
        } else {
            DictSync.saveEntry(pronunciation.before, word)
        }
        val message = if (!ok) {
            "没能保存，再试一次"
        } else {
            (if (entry != null) "已保存「" else "已添加「") + word + "」"
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        activity.loadWords()
    }
}
