package app.listeners

import android.widget.Toast
import app.draw.DictSync
import app.ime.LearnedWord
import com.telrira.typofree.ui.DictionaryActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Deletes [word] from the learned dictionary. */
class DeleteWordTask(private val word: LearnedWord, private val activity: DictionaryActivity, unused: Continuation<*>? = null) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    /**
     * Removes a single word through the same deleteEntries path as a multi-word delete, then reloads
     * the list.
     */
    suspend fun run() {
        DictSync.deleteEntries(listOf(this.word))
        Toast.makeText(activity, "已删除「${this.word.word}」", Toast.LENGTH_SHORT).show()
        activity.loadWords()
    }
}
