/*
 * Splits the sample range from rows to cols into consecutive pieces, transcribes each piece
 * concurrently in the given scope, and returns the texts in chunk order.
 */
package app.ai

import app.ime.EmbeddingTable
import app.ime.TypoCorrector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** 把音频按约 60 秒分块：在每块末尾前 10 秒内用 200 毫秒滑窗找能量最小处切开；剩下的部分超出 60 秒不足 5 秒时不再切。各块并发转写，按顺序返回结果。 */
internal suspend fun transcribeChunks(
    scope: CoroutineScope,
    mel: EmbeddingTable,
    ds: TypoCorrector,
    prompt: String,
    hints: List<String>,
): List<String> {
    // 采样率
    val sr = 16000
    // At 16000 samples per second this gives 960000 samples per chunk, 80000 for the short tail,
    // and 3200 for the window.
    val maxFrames = (60000L * sr / 1000).toInt()
    val shortLimit = (5000L * sr / 1000).toInt()
    val cutWin = (200L * sr / 1000).toInt()
    val v = mel.values
    val chunks = if (mel.cols - mel.rows > maxFrames) {
        val splits = buildList {
            add(mel.rows)
            // For example, 1,000,000 samples leave 40000 beyond the limit, which is under 80000,
            // so no cut is made and a single chunk of 62.5 s results.
            while (mel.cols - last() > maxFrames && mel.cols - last() - maxFrames >= shortLimit) {
                val ev = last() + maxFrames
                // The search covers the last 160000 samples before the nominal end, but never
                // starts before the previous cut.
                val lo = maxOf(last(), ev - (10000L * sr / 1000).toInt())
                val hi = minOf(mel.cols, ev)
                add(if (hi - lo <= cutWin) ev else {
                    // 滑窗找能量最小处，能量相同时取靠后的位置
                    var best = lo
                    var bestCost = (lo until lo + cutWin).sumOf { j -> v[j].toDouble() * v[j] }
                    var sum = bestCost
                    for (i in lo + 1..hi - cutWin) {
                        // This keeps a running sum of squares in Double by adding the entering
                        // sample and dropping the leaving one.
                        sum += v[i + cutWin - 1].toDouble() * v[i + cutWin - 1] - v[i - 1].toDouble() * v[i - 1]
                        if (sum <= bestCost) { bestCost = sum; best = i }
                    }
                    // The cut falls at the window centre; from a cut at 0, the next cut lies
                    // between 801600 and 958400.
                    best + cutWin / 2
                })
            }
            add(mel.cols)
        }
        splits.zipWithNext { a, b -> EmbeddingTable(v, a, b) }
    } else listOf(mel)
    val deferred = chunks.map { c ->
        scope.async { TypoCorrector.transcribeAudio(ds, c, prompt, hints) }
    }
    return deferred.awaitAll()
}
