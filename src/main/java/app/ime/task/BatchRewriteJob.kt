package app.ime.task

import app.ime.EmbeddingTable
import app.ime.TypoCorrector
import com.telrira.typofree.ime.TypoFreeIME

/**
 * 用 [rewriter] 改写 [text] 的流程 task。
 *
 * @param rewriter 改写引擎。
 * @param model 词嵌入表。
 * @param text 要改写的文本。
 * @param candidates 一并交给改写引擎的词条。
 * @param ime 输入法服务。
 * @return rewriter 的结果。
 */
class BatchRewriteJob(private val rewriter: TypoCorrector, private val model: EmbeddingTable, private val text: String, private val candidates: List<String>, private val ime: TypoFreeIME) {

    /**
     * Runs on the caller's dispatcher; RewriteAndCommitJob calls it on Dispatchers.IO.
     */
    suspend fun run() = rewriter.transcribeAndPolish(model, text, candidates, ImeSettingsSupplier(ime, 4))
}
