/*
 * Runs all dictionary-backend work on one daemon thread and keeps an in-memory overlay
 * (overlayState) in step with it. Each read or write hands an action to runOnDictThread, which
 * suspends until that thread has run it. Only after that does the method touch the overlay, so the
 * overlay follows what the backend has already returned. buildConfig caches a SpellCorrector, and
 * it returns null until both dictDb and session are set. syncDictionary chains the license and
 * subscription checks, an upload, a download, a merge into the overlay and a timestamp write, and
 * it returns a message at the first step that fails.
 */
package app.draw

import app.ai.ApiClient
import app.ai.ErrorResult
import app.ai.ValueResult
import app.ime.Backend
import app.ime.BoostTable
import app.ime.Correction
import app.ime.DictionarySnapshotHolder
import app.ime.LearnedWord
import app.ime.SpellCorrector
import app.ime.UserWord
import app.ime.WordEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

object DictSync {
    @JvmField
    @Volatile var dictDb: Backend? = null
    /**
     * One thread means actions run one at a time in the order they were submitted, so backend
     * calls never overlap.
     */
    val dispatcher = Executors.newSingleThreadExecutor(DaemonThreadFactory()).asCoroutineDispatcher()
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + this.dispatcher)
    @JvmField
    @Volatile var session: ClientDependencies? = null
    @JvmField
    var dictReady = false
    /**
     * Starts from BoostTable.defaultInstance, the same value resetOverlay puts back.
     */
    val overlayState: DictionarySnapshotHolder = DictionarySnapshotHolder().apply { cache = BoostTable.defaultInstance }
    @Volatile var syncConfig: SpellCorrector? = null

    // Built lazily once both the dictionary backend and the session are available.
    @JvmStatic
    fun buildConfig(): SpellCorrector? {
        // Returns the cached corrector when there is one, so the build below runs only while
        // syncConfig is still null.
        val result = syncConfig
        if (result != null) return result
        val dictDb = this.dictDb ?: return null
        val options = session ?: return null
        val lookup = options.config.lexicon
        // The lexicon is passed only when its keyToSpelling map has at least one entry; with an
        // empty map the corrector gets null.
        val temp = SpellCorrector(dictDb, overlayState, options.readingTable, options.codeTable, options.cache, if ((lookup.keyToSpelling as Map<*, *>).size > 0) lookup else null)
        syncConfig = temp
        return temp
    }

    @JvmStatic
    fun launchInScope(callback: Function1<*, *>) {
        scope.launch { DictFlushContinuation(callback, null).invokeSuspend(Unit) }
    }

    // Runs the callback on the single dictionary thread.
    suspend fun <T> runOnDictThread(callback: Function1<*, *>): T {
        val dispatcher = this.dispatcher
        @Suppress("UNCHECKED_CAST")
        val untyped = withContext(dispatcher) { CurrentConfigContinuation(callback, null).invokeSuspend(Unit) }
        return untyped as T
    }

    suspend fun deleteEntry(callback: LearnedWord) {
        runOnDictThread<Unit>(DeferredAction(2, callback))
        // The overlay drops the word only after the backend action has finished.
        overlayState.removeWord(callback.keySeq, callback.word)
    }

    suspend fun saveEntry(callback: String, word: String): Boolean {
        val entry = runOnDictThread<WordEntry?>(ForwardAction(callback, word, 0))
        // A null entry means nothing was stored, so the overlay is left as it is and false is
        // returned.
        if (entry != null) overlayState.applyUpdate(entry)

        return entry != null
    }

    suspend fun deleteEntries(callback: List<LearnedWord>) {
        runOnDictThread<Unit>(DeferredAction(1, callback))
        callback.forEach { overlayState.removeWord(it.keySeq, it.word) }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadEntries(): List<String> {
        // Maps each learned word to a string, filters the strings and sorts them in natural order.
        return fetchWords().asSequence()
            .map(ResultMapper(1) as (LearnedWord) -> String)
            .filter(ResultMapper(2) as (String) -> Boolean)
            .sorted()
            .toList()
    }

    suspend fun fetchWords(): List<LearnedWord> {
        val list = runOnDictThread<List<LearnedWord>?>(ResultMapper(4))
        // A null result from the backend becomes an empty list, so callers never see null.
        return list ?: emptyList()
    }

    /**
     * The new pair is saved first. The old entry is deleted only if that save succeeded and the
     * key or word changed, so a failed save leaves the old entry in place.
     */
    suspend fun saveIfChanged(callback: LearnedWord, keySeq: String, word: String): Boolean {
        if (!saveEntry(keySeq, word)) return false
        if (callback.keySeq != keySeq || callback.word != word) {
            deleteEntry(callback)
        }
        return true
    }

    suspend fun resetOverlay() {
        runOnDictThread<Unit>(ResultMapper(5))
        // Locks overlayState while its cache is swapped back to the default table.
        synchronized(overlayState) {
            val dt2 = BoostTable.defaultInstance
            overlayState.cache = dt2
        }
    }

    suspend fun doSync(settings: SettingsStore): String {
        return syncDictionary(settings, ApiClient())
    }

    // Uploads the local dictionary, then merges the cloud copy into the overlay.
    suspend fun syncDictionary(callback: SettingsStore, dictSync: ApiClient): String {
        val licenseKey = callback.licenseKey()
        // Both account checks return a message before any backend work starts.
        if (licenseKey.isEmpty()) return "\u767b\u5f55\u540e\u624d\u80fd\u540c\u6b65\u3002"
        if (!callback.isSubscriptionActive()) return "\u4e91\u7aef\u540c\u6b65\u8981\u8ba2\u9605\u6709\u6548\u624d\u80fd\u7528\u3002"

        // A null result from the dictionary thread ends the sync with a message, before any
        // upload.
        val cache = runOnDictThread<Pair<*, *>?>(ResultMapper(0)) ?: return "\u672c\u673a\u8bcd\u5178\u8fd8\u6ca1\u51c6\u5907\u597d\uff0c\u7a0d\u540e\u518d\u8bd5\u3002"
        @Suppress("UNCHECKED_CAST")
        val list = cache.first as List<UserWord>
        @Suppress("UNCHECKED_CAST")
        val callback2 = cache.second as List<Correction>

        val error = dictSync.putDictionary(licenseKey, list, callback2)
        // A non-null error from the upload stops the sync before the download.
        if (error != null) return error.message

        val dict = dictSync.getDictionary(licenseKey)
        if (dict is ErrorResult) return dict.error.message
        if (dict !is ValueResult) throw NoWhenBranchMatchedException()

        // The downloaded value is handed back to the dictionary thread. A null result merges
        // nothing into the overlay.
        val list2: List<WordEntry> = runOnDictThread<List<WordEntry>?>(DeferredAction(0, dict)) ?: emptyList()

        for (word in list2) {
            overlayState.applyUpdate(word)
        }

        // The timestamp is written only when both the upload and the download succeeded.
        callback.prefs.edit().putLong("dict_sync_at", System.currentTimeMillis()).apply()

        // The message reports the number of local words uploaded and the size of the first part of
        // the downloaded value.
        return "\u540c\u6b65\u597d\u4e86\uff1a\u4e0a\u4f20 ${list.size} \u4e2a\u8bcd\uff0c\u4e91\u7aef ${dict.value.first.size} \u4e2a\u8bcd\u3002"
    }

}
