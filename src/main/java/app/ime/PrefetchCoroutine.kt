/*
 * Suspends while engine.runSession processes the given snapshot.
 */
package app.ime

suspend fun prefetchCoroutine(engine: ImeEngine, input: Snapshot) {
    engine.runSession(input)
}
