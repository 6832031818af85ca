package app.draw

class SyncRunner(val context: SettingsStore) {

    // Failures of the sync are swallowed; the caller only needs it to run.
    suspend fun run() {
        // Any exception from doSync is swallowed, and its returned status message is dropped.
        runCatching {
            DictSync.doSync(this.context)
        }
    }
}
