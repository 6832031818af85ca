/*
 * Debounced completion job for the completion chip. It waits delayMillis and requests a completion
 * within 2000 ms, then gives up without a callback if cancelled or if pendingTime no longer equals
 * the request's timestamp. Otherwise the raw reply passes an ordered chain of checks, and the
 * first failure yields a Rejected2 reason. The accepted text, or null, goes to the debouncer's
 * callback.
 */
package app.ime

import app.draw.TextUtilsKt
import kotlin.coroutines.Continuation
import kotlinx.coroutines.*

suspend fun CoroutineScope.completionValidateCoroutine(
    engine: Debouncer,
    input: ChipRequest,
) {
    val request = input
    val debouncer2 = engine
    delay(debouncer2.delayMillis)
    // A timeout yields null here, which leads to a null-text callback.
    val text2 = withTimeoutOrNull(2000) {
        completionRequestCoroutine(engine, input)
    }
    if (isActive) {
        if (debouncer2.pendingTime == request.timestamp) {
            var text: String? = null
            if (text2 != null) {
                val marker2 = request.label
                var text3 = PolishGate.stripLabels(text2, PromptMarkers.markers)
                val flag2 = run gate@{
                    if (text3.isEmpty()) {
                        return@gate Rejected2("empty")
                    }
                    // An echo of the whole typed label at the start is cut off.
                    if (text3.startsWith(marker2)) {
                        text3 = text3.substring(marker2.length).trim()
                    }
                    if (text3.isEmpty()) {
                        return@gate Rejected2("empty")
                    }
                    // Drop the longest overlap (up to 8 code points) between the end of the typed text
                    // and the start of the completion.
                    val markers3 = TextUtilsKt.toCodePointList(marker2) as List<Int>
                    val markers6 = TextUtilsKt.toCodePointList(text3) as List<Int>
                    val count = minOf(8, minOf(markers3.size, markers6.size))
                    var marks: Int? = null
                    // Tries the longest overlap first, e.g. typed "xab" and completion "bcd": x=2
                    // compares "ab" with "bc", x=1 matches "b", so one code point is dropped,
                    // leaving "cd".
                    for (x in count downTo 1) {
                        val suffix =
                            if (x >= markers3.size) markers3.toList() else markers3.takeLast(x)
                        val prefix = markers6.take(x)
                        if (suffix == prefix) {
                            marks = x
                            break
                        }
                    }
                    if (marks != null) {
                        val text5 = TextUtilsKt.toCodePointList(text3) as List<Int>
                        val markers8 = text5.drop(marks)
                        text3 = String(markers8.toIntArray(), 0, markers8.size).trim()
                    }
                    if (text3.isEmpty()) {
                        return@gate Rejected2("empty")
                    }
                    if (text3.any { it == '\n' || it == '\r' }) {
                        return@gate Rejected2("multiLine")
                    }
                    val text8 = TextUtilsKt.countCodePoints(text3)
                    // Same 8..24 clamp as the token budget in completionRequestCoroutine, so a
                    // 3-code-point label still allows 8 code points.
                    val markers9 = minOf(24, maxOf(8, TextUtilsKt.countCodePoints(marker2)))
                    if (text8 > markers9) {
                        return@gate Rejected2("tooLong")
                    }
                    // Every digit group in the completion must appear among the label's groups; a
                    // completion without digits skips this.
                    val toSet = TextUtilsKt.extractDigitGroups(marker2).toSet()
                    val digits2 = TextUtilsKt.extractDigitGroups(text3)
                    if (digits2.isNotEmpty()) {
                        if (digits2.any { it !in toSet }) {
                            return@gate Rejected2("inventedDigits")
                        }
                    }
                    val toSet2 = TextUtilsKt.toCodePointList(marker2).toSet()
                    // The first code point outside these sets rejects the whole completion.
                    for (v in TextUtilsKt.toCodePointList(text3) as List<Int>) {
                        // CJK ideograph blocks, punctuation and code points already typed are allowed
                        if (v in 0x3400 until 0x4DC0 ||
                            v in 0x4E00 until 0xA000 ||
                            v in 0xF900 until 0xFB00 ||
                            v in 0x20000 until 0x2A6E0 ||
                            v in 0x2A700 until 0x2EBF0 ||
                            v in 0x2F800 until 0x2FA20 ||
                            v in PolishGate.punctuation ||
                            v in toSet2
                        ) {
                            continue
                        }
                        return@gate Rejected2("symbolNoise")
                    }
                    val testChars = TextUtilsKt.toCodePointList(text3) as List<Int>
                    // A single-code-point completion has no pairs and skips this check.
                    if (testChars.size >= 2) {
                        for (startIndex in 0 until testChars.size - 1) {
                            val pair = testChars.subList(startIndex, startIndex + 2)
                            // Pairs made only of punctuation may repeat the typed text
                            if (pair.all { it in PolishGate.punctuation }) {
                                continue
                            }
                            // Any adjacent non-punctuation pair found in the typed label rejects,
                            // e.g. typed "abc" and completion "bcx" fail on "bc".
                            if (marker2.contains(String(pair.toIntArray(), 0, 2))) {
                                return@gate Rejected2("repeatsSource")
                            }
                        }
                    }
                    Accepted(text3)
                }
                // Rejection reasons are dropped here; only acceptance changes the null text.
                if (flag2 is Accepted) {
                    text = flag2.text
                }
            }
            // Only reached when still active and not superseded.
            debouncer2.callback.invoke(TimedText(request.timestamp, text))
        }
    }
}

/**
 * Coroutine block that ImeTaskRunner launches from Java for the completion chip
 * (`new CompletionValidateCoroutine(completion, snapshot, null)`); it runs [completionValidateCoroutine].
 */
class CompletionValidateCoroutine(
    private val engine: Debouncer,
    private val input: ChipRequest,
    unused: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = p1.completionValidateCoroutine(engine, input)
}
