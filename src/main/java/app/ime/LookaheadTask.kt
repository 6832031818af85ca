package app.ime

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The lookahead job CompositionController.requestSuggestions launches in ImeEngine's scope: runs
 * the engine's session for one request. The third constructor argument is unused.
 */
class LookaheadTask(
    private val engine: ImeEngine,
    private val request: Snapshot,
    unused: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = prefetchCoroutine(engine, request)
}
