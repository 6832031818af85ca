package app.listeners

import app.draw.DictSync
import com.telrira.typofree.ui.SettingsActivity

/**
 * Syncs the dictionary and shows the resulting status.
 */
class DictionarySyncTask(
    private val activity: SettingsActivity,
) {
    suspend fun run() {
        // The status text comes from the sync result.
        activity.dictStatus = DictSync.doSync(activity.prefs)
        activity.rebuildUi()
    }
}
