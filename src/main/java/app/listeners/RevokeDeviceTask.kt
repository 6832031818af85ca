package app.listeners

import app.ai.ChatSettings
import app.ai.ErrorResult
import app.ai.ValueResult
import com.telrira.typofree.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Removes the device from the account with the stored key; on success clears the error and syncs, otherwise shows the error.
 */
class RevokeDeviceTask(
    private val activity: SettingsActivity,
    private val device: ChatSettings,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        // The stored license key and the device id (baseUrl) are sent, and the result picks the UI
        // path.
        when (val result = activity.stateHolder.revokeDevice(activity.prefs.licenseKey(), device.baseUrl)) {
            is ValueResult -> {
                // Clears any earlier error before syncing.
                activity.errorText = null
                activity.syncDictionary()
            }
            is ErrorResult -> {
                activity.errorText = result.error.message
                activity.rebuildUi()
            }
        }
    }
}
