/*
 * Reloads the word list, keeping only manual entries or words counted at least twice, so a
 * non-manual word with count 1 is dropped. It then discards selections whose toTabbedString key no
 * longer matches a kept word and redraws.
 */
package app.listeners

import app.draw.DictSync
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import com.telrira.typofree.ui.DictionaryActivity

class RetainFrequentWordsTask(private val activity: DictionaryActivity, unused: Continuation<*>? = null) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        activity.words = DictSync.fetchWords().filter { it.count >= 2 || it.isManual }
        activity.ready = true
        activity.selected.retainAll(activity.words.map { it.toTabbedString() }.toSet())
        activity.rebuildContent()
    }
}
