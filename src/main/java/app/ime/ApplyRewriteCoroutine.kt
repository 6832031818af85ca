/*
 * Debounced rewrite job for the polish chip. It waits, asks rewriteCoroutine for a rewrite of the
 * request's label within timeoutMs, and validates any reply with PolishGate. It then hands a
 * TimedPolish to the controller's timer callback, unless the job was cancelled or a newer request
 * replaced it.
 */
package app.ime

import app.draw.TextUtilsKt
import kotlin.coroutines.Continuation
import kotlinx.coroutines.*

suspend fun CoroutineScope.applyRewriteCoroutine(
    client: DebounceController,
    input: ChipRequest,
) {
    val request = input
    val controller2 = client
    // The stale check after the model call compares lastTime with this request's timestamp, so a
    // newer request issued during this wait makes this job exit silently.
    delay(controller2.delayMs)
    val style = controller2.clock.invoke() as PolishStyle
    var text: String? = null
    val text2 = withTimeoutOrNull(controller2.timeoutMs) {
        rewriteCoroutine(
            client,
            ContextSnapshot(
                request.label,
                request.detail,
                style.systemPrompt,
                style.shots,
                Math.ceil(TextUtilsKt.countCodePoints(request.label) * style.lengthMaxFactor + style.lengthSlack).toInt() + 32,
            ),
        )
    }
    if (!isActive) {
        return
    }
    if (controller2.lastTime != request.timestamp) {
        return
    }
    if (text2 != null) {
        when (val result = PolishGate.validate(text2, request.label, style, false)) {
            is Accepted -> {
                text = result.text
            }

            else -> {}
        }
    }
    // A timeout, null reply or rejected rewrite still reports, with null text.
    controller2.timer.invoke(TimedPolish(request.timestamp, text))
}

/**
 * Coroutine block that ImeTaskRunner launches from Java for the polish chip
 * (`new ApplyRewriteCoroutine(polish, snapshot, null)`); it runs [applyRewriteCoroutine].
 */
class ApplyRewriteCoroutine(
    private val client: DebounceController,
    private val input: ChipRequest,
    unused: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = p1.applyRewriteCoroutine(client, input)
}
