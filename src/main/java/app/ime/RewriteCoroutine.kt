/*
 * Sends the rewrite chat: the system prompt from request.pinyin, then user/assistant pairs from
 * candidates, then request.text in a fixed template. It requests cursor + 1024 tokens with a 4000
 * ms timeout and returns the raw reply or null.
 */
package app.ime

import app.ai.TextFile

suspend fun rewriteCoroutine(
    client: DebounceController,
    request: ContextSnapshot,
): String? {
    return client.source.requestCompletion(buildList {
        add(TextFile("system", request.pinyin))
        for (pair in request.candidates) {
            add(TextFile("user", pair.user))
            add(TextFile("assistant", pair.assistant))
        }
        add(TextFile("user", "原句:${request.text}\n改写:"))
    },
            maxTokens = request.cursor + 1024,
            timeoutMs = 4000,
        )
}
