package app.draw

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Launch block for the daily dictionary sync started from TypoFreeIME.onStartInputView. It runs
 * [SyncRunner], which swallows any failure of the sync.
 */
class DictSyncContinuation(private val store: SettingsStore, unused: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = SyncRunner(store).run()
}
