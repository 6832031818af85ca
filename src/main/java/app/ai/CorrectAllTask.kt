/*
 * Runs one correction request per input string concurrently in the given scope and returns the
 * checked results in input order.
 */
package app.ai

import app.draw.TextUtilsKt.getCodePointCount
import app.ime.Labels
import app.ime.TypoCorrector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

/** 各块并发请求大模型纠错，每块限时 12 秒；出错、超时、结果为空、以代码块或标签开头、或长度与原文相差过大时保留原文。 */
internal suspend fun correctAll(
    scope: CoroutineScope,
    source: List<String>,
    ds: TypoCorrector,
    prompt: String,
): List<String> {
    val deferred = source.map { raw ->
        scope.async {
            // Exceptions become null, so a failing request falls back to the original text.
            val fixed = withTimeoutOrNull(12000L) { runCatching { TypoCorrector.requestLlmCorrection(ds, raw, prompt) }.getOrNull() }?.trim()
            when {
                fixed.isNullOrEmpty() -> raw
                fixed.startsWith("```") -> raw
                Labels.HEADERS.any { fixed.startsWith(it) } -> raw
                // Bounds are measured in code points: for a 100-code-point original, kept results
                // are 40 to 200 code points long.
                getCodePointCount(fixed) < getCodePointCount(raw) * 0.4 || getCodePointCount(fixed) > getCodePointCount(raw) * 2 -> raw
                else -> fixed
            }
        }
    }
    return deferred.awaitAll()
}
