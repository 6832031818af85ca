package app.listeners

import app.draw.DictSync
import com.telrira.typofree.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Clears the local dictionary data and confirms it to the user.
 */
class ClearLocalDictionaryTask(
    private val activity: SettingsActivity,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        DictSync.resetOverlay()
        // The toast comes only after the reset returns.
        activity.showToast("已清空")
        activity.rebuildUi()
    }
}
