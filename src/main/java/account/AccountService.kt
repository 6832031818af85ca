package account

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import app.ai.ApiClient
import app.ai.ApiResult
import app.ai.ChatRequester
import app.ai.ChatSettings
import app.ai.LlmEndpoint
import app.ai.SubscriptionState
import app.draw.BackendProfile
import app.draw.DictSync
import app.draw.SettingsStore
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The settings screen's account work: e-mail sign-in, account status, devices, the connection test
 * of a custom model, and the cloud and local dictionary. It is the account API client itself, so
 * the settings tasks can call the raw requests on it too. The licence key, e-mail and sub_active
 * preferences are written only from the server's answers, as the settings tasks wrote them.
 */
class AccountService : ApiClient() {

    // For work that must finish even if the screen that started it goes away.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Asks for a login code for [email]; true when the server accepted the request. */
    suspend fun sendCode(email: String): Boolean = requestLoginCode(email) == null

    /**
     * Exchanges the e-mailed [code] for this device's licence key and stores the key and e-mail.
     * False on any error; a device-limit error is not resolved here.
     */
    suspend fun signIn(prefs: SettingsStore, email: String, code: String): Boolean {
        // Prefer ANDROID_ID; otherwise a UUID kept in the preferences, so later runs reuse it.
        var deviceToken = Settings.Secure.getString(prefs.appContext.contentResolver, "android_id")
            ?.takeIf { it.isNotEmpty() }
        if (deviceToken == null) {
            deviceToken = prefs.prefs.getString("device_uuid", null)
                ?: UUID.randomUUID().toString().also { prefs.prefs.edit().putString("device_uuid", it).apply() }
        }
        // Only a hash of the prefixed token leaves the device: the first 32 hex digits of SHA-256.
        val hashBytes = MessageDigest.getInstance("SHA-256")
            .digest(("typofree-device-v1|" + deviceToken).toByteArray(Charsets.UTF_8))
        val deviceId = hashBytes.joinToString("") { "%02x".format(it) }.take(32)
        val maker = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
        val model = Build.MODEL
        // A model that already begins with the maker name is used as is.
        val deviceName = if (model.startsWith(maker, ignoreCase = true)) model else "$maker $model"
        return when (val result = verifyLogin(email, code, deviceId, deviceName, null)) {
            is ApiResult.ValueResult -> {
                prefs.prefs.edit().putString("license_key", result.value.name).apply()
                prefs.prefs.edit().putString("email", result.value.value).apply()
                true
            }
            is ApiResult.ErrorResult -> false
        }
    }

    /**
     * Fetches the account for [token] and brings the stored licence state up to date: a rotated
     * key replaces the stored one, an account the server does not know signs this device out, and
     * any known subscription state sets sub_active. Null when the stored key changed meanwhile.
     */
    suspend fun fetchStatus(prefs: SettingsStore, token: String): SubscriptionState? {
        val cloud = getAccount(token)
        if (prefs.licenseKey() != token) return null
        // checkoutId holds the account's "license_key".
        cloud.checkoutId?.takeIf { it.isNotEmpty() && it != token }?.let {
            prefs.prefs.edit().putString("license_key", it).apply()
        }
        // plan holds the account's e-mail; NONE has none.
        if (cloud.subscription == "none" && cloud.plan == null) {
            prefs.signOut()
        }
        // An "unknown" subscription keeps the saved sub_active value.
        if (cloud.subscription != "unknown") {
            prefs.prefs.edit().putBoolean("sub_active", cloud.subscription == "active").apply()
        }
        return cloud
    }

    /** Signs [device] out of the account; its id is kept in baseUrl. */
    suspend fun removeDevice(token: String, device: ChatSettings): ApiResult<List<ChatSettings>> =
        revokeDevice(token, device.baseUrl)

    /** Sends a short request to [profile]'s model; the reply starts with "✓ " or "✗ ". */
    suspend fun testConnection(profile: BackendProfile): String {
        val status = ChatRequester.requestCompletion(LlmEndpoint(profile.baseUrl, profile.model, profile.apiKey, false))
        return (if (status.ok) "✓ " else "✗ ") + status.message
    }

    /** Uploads the local dictionary and merges the cloud copy; returns the status line. */
    suspend fun syncDictionary(prefs: SettingsStore): String = DictSync.doSync(prefs)

    /** Deletes the account's cloud dictionary; returns the error or the confirmation. */
    suspend fun deleteCloudDictionary(prefs: SettingsStore): String =
        deleteDictionary(prefs.licenseKey())?.message ?: "云端词库已删除。"

    /** Clears the words and corrections learned on this device, then confirms with a toast. */
    fun clearLocalDictionary(context: Context) {
        val appContext = context.applicationContext
        scope.launch {
            DictSync.resetOverlay()
            Toast.makeText(appContext, "已清空", Toast.LENGTH_SHORT).show()
        }
    }
}
