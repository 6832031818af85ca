/*
 * Deletes the cloud dictionary for the stored license key through the activity's state holder,
 * then reports the outcome in dictStatus.
 */
package app.listeners

import com.telrira.typofree.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the cloud dictionary and shows the error or a confirmation.
 */
class DeleteCloudDictionaryTask(
    private val activity: SettingsActivity,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        val err = activity.stateHolder.deleteDictionary(activity.prefs.licenseKey())
        // A null error means success, so the fixed confirmation is shown; otherwise the error
        // message is shown.
        activity.dictStatus = err?.message ?: "云端词库已删除。"
        activity.rebuildUi()
    }
}
