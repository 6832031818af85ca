/*
 * Builds a length-capped context for the style and asks the client for a rewritten sentence,
 * returning null on any failure.
 */
package app.ime.task

import app.ai.PinyinAiClient
import app.draw.TextUtilsKt.countCodePoints
import app.ime.ContextSnapshot
import app.ime.PolishStyle
import kotlin.math.ceil

/**
 * 把 [text] 改写为 [style] 对应的句子。
 *
 * 返回改写文本；任何失败都返回 null。
 */
class RewriteRequestJob(private val client: PinyinAiClient, private val text: String, private val style: PolishStyle) {

    suspend fun run(): String? = try {
        // 生成上限：按码点数乘以风格系数再加余量，另留 32 的空间。
        val maxLen = ceil(countCodePoints(text) * style.lengthMaxFactor + style.lengthSlack)
            .toInt() + 32
        val ctx = ContextSnapshot(text, "", style.systemPrompt, style.shots, maxLen)
        client.rewriteSentence(ctx)
    } catch (_: Throwable) {
        null
    }
}
