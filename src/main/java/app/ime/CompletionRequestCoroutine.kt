/*
 * Builds a few-shot chat from the system instruction, PromptBuilder.examples and the typed label,
 * then requests a short completion with a 2000 ms timeout.
 */
package app.ime

import app.ai.TextFile
import app.draw.TextUtilsKt

suspend fun completionRequestCoroutine(
    engine: Debouncer,
    input: ChipRequest,
): String? {
    val controller2 = engine
    val request = input
    val marker2 = request.label
    val text = request.detail
    return controller2.source.requestCompletion(buildList {
        add(
            TextFile(
                "system",
                "你是中文输入法的续写器。根据上文和用户已输入的半句,只补出接下来最可能的几个字,不要重复已输入的内容,不要换行,不要解释,不超过 12 个字。",
            ),
        )
        for (pair in PromptBuilder.examples) {
            add(TextFile("user", pair.first))
            add(
                TextFile(
                    "assistant", pair.second,
                ),
            )
        }
        val give = marker2
        add(
            TextFile(
                "user", PromptBuilder.buildPrompt(give, text.takeLast(120)),
            ),
        )
    }, maxTokens = minOf(24, maxOf(8, TextUtilsKt.countCodePoints(marker2))) * 2 + 1032, timeoutMs = 2000,)
}
