/*
 * Runs the rewrite on the IO dispatcher with dictionary entries as candidates. It then clears the
 * recognition job, idles the keyboard and commits any non-empty result. Failures become user
 * messages.
 */
package app.ime.task

import app.ai.SpeechException
import app.draw.DictSync
import app.ime.EmbeddingTable
import app.ime.TypoCorrector
import com.telrira.typofree.ime.TypoFreeIME
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * 改写流程 task：跑改写、恢复界面状态，成功后把结果上屏。
 */
class RewriteAndCommitJob(private val ime: TypoFreeIME, private val rewriter: TypoCorrector, private val model: EmbeddingTable, private val text: String, unused: Continuation<*>?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        try {
            // A failed dictionary load is not fatal: the rewrite still runs, just with no
            // candidates.
            val entries = try {
                DictSync.loadEntries()
            } catch (_: Throwable) {
                emptyList()
            }
            val rewritten = withContext(Dispatchers.IO) { BatchRewriteJob(rewriter, model, text, entries, ime).run() }
            // The recognition job is cleared on success and on both error paths, but not on
            // cancellation, which rethrows first.
            ime.recognitionJob = null
            ime.keyboardView?.mode = IdleState.INSTANCE
            if (rewritten.isNotEmpty()) {
                ime.currentInputConnection?.commitText(rewritten, 1)
                ime.session?.apply { lastChar = null; prevChar = null }
            }
        } catch (e: CancellationException) {
            // This branch sits before the generic Exception branch, so cancellation propagates
            // instead of showing the unknown-error message.
            throw e
        } catch (e: SpeechException) {
            // 识别/改写失败。
            ime.recognitionJob = null
            // The second argument is true only for the four listed kinds; for example,
            // "no_license" gives true and any other kind gives false.
            ime.showMessage(e.userMessage(), e.kind in listOf("notSubscribed", "no_license", "license_unknown", "device_revoked"))
        } catch (_: Exception) {
            ime.recognitionJob = null
            ime.showMessage(SpeechException("unknown").userMessage(), false)
        }
    }
}
