package app.listeners

import app.draw.DictSync
import com.telrira.typofree.ui.SettingsActivity

/**
 * Clears the local dictionary data and confirms it to the user.
 */
class ClearCache(
    private val activity: SettingsActivity,
) {
    suspend fun run() {
        DictSync.resetOverlay()
        // The toast comes only after the reset returns.
        activity.showToast("已清空")
        activity.rebuildUi()
    }
}
