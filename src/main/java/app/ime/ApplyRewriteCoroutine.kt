package app.ime

import kotlinx.coroutines.*

suspend fun CoroutineScope.applyRewriteCoroutine(
    client: DebounceController,
    input: RequestParams,
) {
    val request = input
    val controller2 = client
    delay(controller2.delayMs)
    // The cast throws if the stored value is not a PolishStyle.
    val style = controller2.clock.get() as PolishStyle
    var text: String? = null
    val text2 = withTimeoutOrNull(controller2.timeoutMs) {
        rewriteCoroutine(
            client,
            RewriteRequest(
                request.label,
                request.detail,
                style.systemPrompt,
                style.shots,
                Math.ceil(PolishGate.countCodePoints(request.label) * style.lengthMaxFactor + style.lengthSlack).toInt() + 32,
            ),
        )
    }
    if (!isActive) {
        return
    }
    // A newer request has replaced this one, so its result is dropped without notifying the timer.
    if (controller2.lastRequestId != request.timestamp) {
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
    // Null text is still delivered when the call timed out or validation rejected it.
    controller2.timer.accept(TimedText(request.timestamp, text))
}
