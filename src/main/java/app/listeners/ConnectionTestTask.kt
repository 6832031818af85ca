/*
 * Sends a test request built from the saved backend profile, then writes the outcome into the
 * settings screen's testResult and redraws it.
 */
package app.listeners

import app.ai.ChatRequester
import app.ai.LlmEndpoint
import app.draw.BackendProfile
import com.telrira.typofree.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Tests the backend settings with a request and shows the result text.
 */
class ConnectionTestTask(
    private val store: BackendProfile,
    private val activity: SettingsActivity,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        val ok = ChatRequester.testConnection(
            LlmEndpoint(store.baseUrl, store.model, store.apiKey, false),
        )
        // The result is shown as a check or a cross, depending on ok, followed by the message.
        activity.testResult = (if (ok.ok) "✓ " else "✗ ") + ok.message
        activity.rebuildUi()
    }
}
