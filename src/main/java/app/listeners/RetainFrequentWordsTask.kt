package app.listeners

import app.draw.DictSync
import com.telrira.typofree.ui.DictionaryActivity

class RetainFrequentWordsTask(private val activity: DictionaryActivity) {
    suspend fun run() {
        // Keeps words counted at least twice and every manual entry.
        activity.words = DictSync.fetchWords().filter { it.count >= 2 || it.isManual }
        activity.ready = true
        // Drops selections whose tabbed key no longer matches a kept word.
        activity.selected.retainAll(activity.words.map { it.toTabbedString() }.toSet())
        activity.rebuildContent()
    }
}
