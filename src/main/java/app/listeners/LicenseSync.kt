package app.listeners

import app.draw.DictSync
import com.telrira.typofree.ui.SettingsActivity

/**
 * Refreshes the account for the stored key, updates the saved license state,
 * and syncs the dictionary once when the subscription is active.
 */
class LicenseSync(
    private val activity: SettingsActivity,
    private val email: String,
) {
    suspend fun run() {
        val cloud = activity.stateHolder.getAccount(email)
        val prefs = activity.prefs
        // The result is dropped if the stored key changed while the account was fetched.
        if (prefs.licenseKey() != email) return

        // A non-empty checkoutId that differs from the email replaces the stored key.
        cloud.checkoutId?.takeIf { it.isNotEmpty() && it != email }?.let {
            prefs.prefs.edit().putString("license_key", it).apply()
        }

        if (cloud.subscription == "none" && cloud.plan == null) {
            prefs.prefs.edit()
                .remove("license_key")
                .remove("email")
                .putBoolean("sub_active", false)
                .apply()
        }
        // An "unknown" subscription keeps the saved sub_active value.
        if (cloud.subscription != "unknown") {
            prefs.prefs.edit().putBoolean("sub_active", cloud.subscription == "active").apply()
        }

        activity.account = cloud
        activity.rebuildUi()
        // The loading flag keeps a second sync from starting while one runs.
        if (cloud.subscription != "active" || activity.loading) return
        activity.loading = true
        activity.dictStatus = DictSync.doSync(prefs)
        activity.loading = false
        activity.rebuildUi()
    }
}
