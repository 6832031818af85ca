/*
 * Rewrites off the main thread and resets the pending job and keyboard mode. It commits the
 * validated result only if the selection still holds the original text, and shows a message
 * otherwise.
 */
package app.ime.task

import app.ai.PinyinAiClient
import app.ime.Accepted
import app.ime.PolishGate
import app.ime.PolishStyle
import com.telrira.typofree.ime.TypoFreeIME
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * 选中文字 → 改写。
 *
 * 改写 [text] → 校验结果 → 选区未变时就地替换。
 */
class SelectionRewriteJob(private val ime: TypoFreeIME, private val text: String, private val client: PinyinAiClient, private val style: PolishStyle, unused: Continuation<*>?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        val rewritten = withContext(kotlinx.coroutines.Dispatchers.IO) {
            RewriteRequestJob(client, text, style).run()
        }
        // These resets come before the branches, so every outcome, failure included, leaves the
        // keyboard idle.
        ime.pendingJob = null
        ime.keyboardView?.mode = IdleState.INSTANCE
        // 只有校验通过且与原文不同的结果才会替换选区。
        val out = rewritten?.let { PolishGate.validate(it, text, style, true) }
        when {
            rewritten == null -> ime.showMessage("润色没有成功，可能是网络不通或额度用完了", false)
            // A rejected verdict and an accepted one equal to the original are both reported as no
            // change.
            out !is Accepted || out.text == text -> ime.showMessage("没有更好的改法，原文保持不变", false)
            else -> {
                val ic = ime.currentInputConnection
                // The selection is reread after the request, since the user may have changed it
                // meanwhile.
                val selected = ic?.getSelectedText(0)?.toString()
                if (ic != null && selected == text) ic.commitText(out.text, 1)
                else ime.showMessage("选中的文字变了，没有替换", false)
            }
        }
    }
}
