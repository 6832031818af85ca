/*
 * Finishes an email-and-code login. It builds a hashed device token that stays the same across
 * runs and a readable device label, then sends both through stateHolder.verifyLogin. On success it
 * stores the returned values and refreshes the settings screen. An error that carries a device
 * list opens a picker handled by DialogPickListener; any other error becomes a toast.
 */
package app.listeners

import android.app.AlertDialog
import android.os.Build
import android.provider.Settings
import app.ai.ErrorResult
import app.ai.ValueResult
import app.draw.TextUtilsKt.formatIsoDate
import com.telrira.typofree.ui.SettingsActivity
import java.security.MessageDigest
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class DeviceLoginTask(
    private val activity: SettingsActivity,
    private val email: String,
    private val code: String,
    private val platform: String?,
    unused: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()
    suspend fun run() {
        val prefs = activity.prefs
        val stateHolder = activity.stateHolder
        // Prefer ANDROID_ID; otherwise fall back to a UUID kept in the preferences.
        var deviceToken = Settings.Secure.getString(prefs.appContext.contentResolver, "android_id")
            ?.takeIf { it.isNotEmpty() }
        // The fallback UUID is generated once and saved under device_uuid, so later logins on the
        // same device reuse it and hash to the same token.
        if (deviceToken == null) {
            val store = prefs.getPrefs()
            deviceToken = store.getString("device_uuid", null)
                ?: UUID.randomUUID().toString().also { store.edit().putString("device_uuid", it).apply() }
        }
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(("typofree-device-v1|" + deviceToken).toByteArray(Charsets.UTF_8))
        val s = StringBuilder()
        for (b in hashBytes) {
            s.append("%02x".format(b))
        }
        // SHA-256 yields 32 bytes, which print as 64 hex digits, two per byte including negative
        // bytes; take(32) keeps the first 32 digits, that is, the first 16 bytes.
        val tokenHash = s.toString().take(32)
        val mfg = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        val model = Build.MODEL
        // For example, manufacturer "abc" becomes "Abc". A model "ABC 5" already starts with it,
        // ignoring case, and is used as is, while model "X5" gives "Abc X5".
        val label = if (model.startsWith(mfg, ignoreCase = true)) model else "$mfg $model"
        val result = stateHolder.verifyLogin(email, code, tokenHash, label, platform)
        when (result) {
            is ValueResult -> {
                val value = result.value
                // The preferences are written before rebuildUi and syncDictionary run, so anything
                // they read from them already sees the new values.
                prefs.getPrefs().edit().putString("license_key", value.name).apply()
                prefs.getPrefs().edit().putString("email", value.value).apply()
                activity.codeSent = false
                activity.inputValues.remove("code")
                activity.loading = false
                activity.showToast("登录成功")
                activity.rebuildUi()
                activity.syncDictionary()
            }
            is ErrorResult -> {
                val error = result.error
                val devices = error.devices
                if (!devices.isEmpty()) {
                    // Each option is the device model, plus a last-used date built from apiKey
                    // when present; the raw apiKey text is shown if formatIsoDate returns null.
                    val labels = devices.map { d ->
                        d.model + (d.apiKey?.let { " · 最后使用 " + (formatIsoDate(it) ?: it) } ?: "")
                    }
                    AlertDialog.Builder(activity)
                        .setTitle(if (error.message.isEmpty()) "设备数量到上限了，选一台替换" else error.message)
                        .setItems(labels.toTypedArray(), DialogPickListener(activity, email, code, devices))
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    activity.showToast(error.message)
                }
            }
        }
    }
}
