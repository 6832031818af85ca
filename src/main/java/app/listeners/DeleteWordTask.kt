package app.listeners

import android.widget.Toast
import app.draw.DictSync
import app.ime.LearnedWord
import com.telrira.typofree.ui.DictionaryActivity

/** Deletes [word] from the learned dictionary. */
class DeleteWordTask(private val word: LearnedWord, private val activity: DictionaryActivity) {
    /**
     * Removes a single word through the same saveEntries path as a multi-word delete, then reloads
     * the list.
     */
    suspend fun run() {
        DictSync.saveEntries(listOf(this.word))
        Toast.makeText(activity, "已删除「${this.word.word}」", Toast.LENGTH_SHORT).show()
        activity.loadWords()
    }
}
