/*
 * Asks the state holder to send a login code to the given email, re-enables the button that
 * started the request, then shows the error or sets codeSent and redraws.
 */
package app.listeners

import android.widget.Button
import com.telrira.typofree.ui.SettingsActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Requests a login code: shows the error on failure, otherwise marks the code as sent.
 */
class SendCode(
    private val activity: SettingsActivity,
    private val email: String,
    private val btnRef: Button,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        val err = activity.stateHolder.requestLoginCode(email)
        // The button is re-enabled before the error check, so it becomes usable again after both
        // success and failure.
        btnRef.isEnabled = true
        if (err != null) {
            activity.showToast(err.message)
            // On failure, codeSent is left unchanged and the UI is not rebuilt.
            return
        }
        activity.codeSent = true
        activity.showToast("验证码已发到 $email")
        activity.rebuildUi()
    }
}
