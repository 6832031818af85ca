/*
 * Turns one composition snapshot into candidate decisions: it waits out an adaptive debounce,
 * rebuilds the segmented candidate plan, and reads edit-box context around the cursor. The AI
 * client is asked first to polish the whole sentence, and the rewrite is accepted only if it
 * aligns piece by piece with the plan. Otherwise each clause that has several candidates is probed
 * from last to first. Results reach `handler` as `CommitRecord`s, and every await is followed by a
 * check against `activeRequestId`, so a superseded request stops without emitting. Response times
 * feed an exponential moving average, which sets the next debounce and is shared across sessions
 * together with the cached context.
 */
package app.ime

import app.ai.PinyinAiClient
import app.draw.TextUtilsKt
import app.ime.task.ImeEventForwarder
import app.ime.task.ModeSwitchJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs

/**
 * IME ↔ AI 通道
 *
 *   - 去抖：非 partial 请求至少等待 180ms、至多 500ms，按平均耗时自适应；
 *   - 每次请求带 requestId，响应回来时再次核对，旧结果丢弃；
 *   - 先把整句送去 AI `polish`，改写通过逐片校验则落实；否则对有多个候选的子句
 *     从后往前逐个 `probe`，选中非首位候选即改定该子句。
 */
class ImeEngine(
    @JvmField
    @Volatile var aiClient: PinyinAiClient,
    private val segmenter: PinyinSegmenter,
    private val arbiter: TypoCorrector,
    @JvmField val scope: CoroutineScope,
    private val imeInput: ModeSwitchJob,
    @JvmField var handler: ImeEventForwarder?
) {
    /** 当前有效请求的 id；结果回来时与请求 id 不符即丢弃。 */
    @Volatile
    @JvmField
    var activeRequestId: Long? = null

    @JvmField var job: Job? = null

    /** Fewest clause keys for which CompositionController starts a lookahead session ([Config.lookahead]). */
    val minLookaheadKeys: Int
        get() = segmenter.config.lookahead

    /** 指数移动平均候选耗时（毫秒），用作下一次去抖延迟的自适应输入。null = 无样本，取基线。 */
    private var averageLatencyMs: Double? = null

    /** 最近一次读取的编辑框上下文，按 [Snapshot.version] 复用。 */
    private var lastResult: Pair<Long, SplitText?>? = null

    /**
     * 去抖后为一次请求安排候选：先试 AI polish 整句改写，未采纳时逐个子句 probe，
     * 结果经 [handler] 发出。请求过期（[activeRequestId] 已变）则放弃。
     */
    suspend fun runSession(request: Snapshot) {
        // Read once, so every call in this session goes to the same client even if `aiClient` is
        // reassigned meanwhile.
        val client = aiClient

        if (!request.enabled) {
            val avg = averageLatencyMs
            // Half the average latency, clamped: an average of 600 gives 300ms, 200 gives 100
            // which is raised to 180, and 1400 gives 700 which is capped at 500.
            val delayMs = if (avg != null) (avg / 2).toLong().coerceIn(INITIAL_DEBOUNCE_MS, 500L) else INITIAL_DEBOUNCE_MS
            delay(delayMs)
        }
        // After the delay, a cancelled scope ends the session before any work or AI call.
        if (!scope.isActive) return

        val segmentedSession = TypoCorrector(
            request.entries as ArrayList<ClauseConversion>,
            request.properties as HashMap<Int, String>,
            segmenter,
            request.overlay,
            Companion::nbestLimit
        )

        // With fewer than two whole-sentence candidates there is nothing to choose, so the top
        // text is emitted as final without any AI call.
        if (segmentedSession.candidates.size < 2) {
            // 请求已过期
            if (activeRequestId != request.id) return

            // 只有单一路径，直接展示它。
            val topText = segmentedSession.getTopText()
            handler?.invoke(CommitRecord(
                request.id,
                topText,
                emptyMap<Int, String>(),
                CommitStatus.SINGLE_CANDIDATE,
                true
            ))
            return
        }

        val aiResult = lookupCorrection(request)
        // When context lookup yields nothing, `request.title` serves as the left context and the
        // right context is empty.
        val prefix = aiResult?.before ?: request.title
        val suffix = aiResult?.after.orEmpty()

        // 只有一个候选位且前后都没有上下文：不送 AI
        if (segmentedSession.choiceClauses.sumOf { it.rank } == 1 &&
            prefix.isEmpty() && suffix.isEmpty()
        ) {
            // 请求已过期
            if (activeRequestId != request.id) return

            val topText = segmentedSession.getTopText()
            handler?.invoke(CommitRecord(
                request.id,
                topText,
                emptyMap<Int, String>(),
                CommitStatus.NO_CONTEXT,
                true
            ))
            return
        }

        // polish 的耗时并入第一次 probe 的耗时样本
        var polishMs = 0L
        // `aiEligible` requires every choice clause to expose a non-null op list, and polish is
        // tried only if at least one list contains a `HanziOp`.
        val readings = segmentedSession.choiceClauses.map { it.readingOps.value as List<EditOp>? }
        val aiEligible = readings.isNotEmpty() && readings.none { it == null }

        if (aiEligible && readings.any { it != null && it.isNotEmpty() && it.any { r -> r is HanziOp } }) {
            // Renders the plan with each clause's own text plus its suffix and each fixed part
            // verbatim, giving the sentence as it currently stands.
            val polishBeforeText = buildString {
                for (entry in segmentedSession.parts) {
                    when (entry) {
                        is Clause -> {
                            append(entry.clause.text)
                            append(entry.clause.suffix)
                        }
                        is Fixed -> append(entry.text)
                    }
                }
            }
            val topText = segmentedSession.getTopText()
            // Builds the spelling line: clause spelling and suffix separated by spaces, fixed text
            // as is, with empty pieces dropped so no double spaces appear.
            val pinyinText = segmentedSession.parts.mapNotNull { entry ->
                when (entry) {
                    is Clause -> listOf(entry.clause.spelling, entry.clause.suffix)
                        .filter { it.isNotEmpty() }
                        .joinToString(" ")
                        .ifEmpty { null }
                    is Fixed -> entry.text.ifEmpty { null }
                }
            }.joinToString(" ")
            // At most the first four whole-sentence candidates go along as alternatives.
            val nbestTexts = segmentedSession.candidates.take(4).map { it.text }
            val polishRequest = PolishRequest(prefix, polishBeforeText, topText, pinyinText, ArrayList(nbestTexts))
            val polishStart = System.currentTimeMillis()
            val rawResponse = client.completePinyin(polishRequest)
            polishMs = System.currentTimeMillis() - polishStart
            // 请求已过期：只记录耗时
            if (activeRequestId != request.id) { updateLatency(polishMs); return }
            if (rawResponse != null) {
                // Only the first line of the reply is used, and the full text is used when it has
                // none.
                val firstLine = rawResponse.text.split('\n', limit = 2).firstOrNull()
                var answer = (firstLine ?: rawResponse.text).trim()
                // 去掉前导标点；遇到与引擎结果末字符相同的标点即停
                while (answer.isNotEmpty()) {
                    if (answer.first() !in PunctuationTables.punctuationChars) break
                    val lastOfBest = topText.lastOrNull()
                    // Example: if the top text is "你好。" and the reply is "，你好", the comma is
                    // dropped, but a leading "。" would be kept because it matches the top text's
                    // last character.
                    if (lastOfBest != null && answer.first() == lastOfBest) break
                    answer = answer.drop(1)
                }

                // 按计划逐片对齐改写结果：标点不许移动，汉字片须与编码同音
                var remaining = answer.trim()
                val verdict = if (remaining.isEmpty()) RejectedCorrection("empty") else run polish@{
                    val clauseTexts = HashMap<Int, String>()
                    for (entry in segmentedSession.parts) {
                        when (entry) {
                            is Fixed -> {
                                if (!remaining.startsWith(entry.text)) return@polish RejectedCorrection("punctuationMoved")
                                remaining = remaining.substring(entry.text.length)
                            }
                            is Clause -> {
                                val clause = entry.clause
                                val ops = clause.readingOps.value as List<EditOp>? ?: return@polish RejectedCorrection("notAllHanzi")
                                val built = StringBuilder()
                                for (op in ops) {
                                    when (op) {
                                        is FixedOp -> {
                                            if (!remaining.startsWith(op.text)) return@polish RejectedCorrection("punctuationMoved")
                                            remaining = remaining.substring(op.text.length)
                                            built.append(op.text)
                                        }
                                        is HanziOp -> {
                                            // Takes as many code points as the op's original text
                                            // has, or all that remain if fewer: for op text "你好"
                                            // and remaining "您好吗" the piece is "您好" and "吗" stays.
                                            val end = remaining.offsetByCodePoints(
                                                0,
                                                minOf(TextUtilsKt.countCodePoints(op.text), remaining.codePointCount(0, remaining.length))
                                            )
                                            val piece = remaining.substring(0, end)
                                            remaining = remaining.substring(end)
                                            val codes = op.codes
                                            val hanzi = op.text
                                            minOf(256, TextUtilsKt.countCodePoints(hanzi) * 2 + 8)
                                            // These punctuation marks may appear inside a Hanzi
                                            // piece; they are skipped when syllables are counted.
                                            val marks = setOf('\uff0c', '\u3002', '\uff01', '\uff1f', '\u3001', '\uff1b', '\uff1a')
                                            val cleaned = piece.trim()
                                            val hanziCheck = run verify@{
                                                if (cleaned.isEmpty()) return@verify Rejected("empty")
                                                val readingTable = arbiter.first as Tagged
                                                for (ch in TextUtilsKt.toCodePointStrings(cleaned) as List<String>) {
                                                    // Each code point must be one of the marks or CJK
                                                    // text; anything else rejects the piece.
                                                    if (ch.length == 1 && ch[0] in marks || TextUtilsKt.isCjkText(ch)) continue
                                                    return@verify Rejected("notAllHanzi")
                                                }
                                                val chars = TextUtilsKt.toCodePointStrings(cleaned) as List<String>
                                                val kept = chars.filter { it.length != 1 || it[0] !in marks }
                                                // Codes hold two characters per syllable, so a
                                                // length of 4 means two syllables, while an odd or
                                                // zero length is rejected.
                                                val syllableCount = codes.length / 2
                                                if (!(syllableCount > 0 && codes.length == syllableCount * 2)) {
                                                    return@verify Rejected("malformedCodes")
                                                }
                                                // After marks are removed, the piece must have
                                                // exactly one character per syllable.
                                                if (abs(kept.size - syllableCount) > 0) return@verify Rejected("lengthDelta")
                                                var matched = 0
                                                for (i in 0 until minOf(kept.size, syllableCount)) {
                                                    val code = codes.substring(i * 2, i * 2 + 2)
                                                    val syllable = (arbiter.second as Tagged).lookupSyllable(code)
                                                    // A character matches when the syllable decoded from
                                                    // its two-character code is among that character's
                                                    // readings in the table from `arbiter.first`.
                                                    if (syllable != null && readingTable.lookupChar(kept[i]).contains(syllable)) {
                                                        matched++
                                                    }
                                                }
                                                // Every position must match; a single non-homophone
                                                // rejects the whole rewrite.
                                                if (matched.toDouble() / syllableCount < 1.0) {
                                                    return@verify Rejected("homophoneRatio")
                                                }
                                                // 非汉字字符只能来自原文，不许新增
                                                val available = HashMap<String, Int>()
                                                // Non-CJK code points in the piece are counted
                                                // against those in the original op text as a
                                                // multiset, so each may be reused only as often as
                                                // it occurred.
                                                for (ch in TextUtilsKt.toCodePointStrings(hanzi) as List<String>) {
                                                    if (!TextUtilsKt.isCjkText(ch)) available[ch] = (available[ch] ?: 0) + 1
                                                }
                                                for (ch in chars) {
                                                    if (!TextUtilsKt.isCjkText(ch)) {
                                                        val count = available[ch] ?: 0
                                                        if (count <= 0) return@verify Rejected("addedNonHanzi")
                                                        available[ch] = count - 1
                                                    }
                                                }
                                                AcceptedCandidate(cleaned)
                                            }
                                            when (hanziCheck) {
                                                is AcceptedCandidate -> built.append(hanziCheck.text)
                                                is Rejected -> return@polish RejectedCorrection(hanziCheck.reason)
                                            }
                                        }
                                    }
                                }
                                // The clause's accepted text is stored with its suffix, and that
                                // suffix must then appear next in the reply unchanged.
                                clauseTexts[clause.position] = clause.appendSuffix(built.toString())
                                if (!remaining.startsWith(clause.suffix)) return@polish RejectedCorrection("punctuationMoved")
                                remaining = remaining.substring(clause.suffix.length)
                            }
                        }
                    }
                    // Text left over after the whole plan has been consumed means the rewrite
                    // added material.
                    if (remaining.isNotEmpty()) RejectedCorrection("lengthDelta") else AcceptedCorrection(clauseTexts)
                }

                if (verdict is AcceptedCorrection) {
                    // An exact match with the top text counts as agreement and sends no clause
                    // texts; any other accepted rewrite sends the per-clause texts as written.
                    val scoredSegment = if (answer == topText) CommitStatus.AGREED else CommitStatus.WRITTEN
                    // Polish time is recorded here only on acceptance; on rejection it is folded
                    // into the first probe's sample instead.
                    updateLatency(polishMs)
                    val clauseTexts = if (scoredSegment == CommitStatus.WRITTEN) verdict.clauseTexts else emptyMap<Int, String>()
                    handler?.invoke(CommitRecord(request.id, topText, clauseTexts, scoredSegment, true))
                    return
                }
            }
        }

        // 逐个子句 probe（从后往前），已改定的子句读音参与其余子句的上下文。
        val currentReadings = segmentedSession.choiceClauses.associate { it.position to it.currentReading }.toMutableMap()
        val corrections = HashMap<Int, String>()
        var probed = false
        var agreed = false
        var declined = false
        for (clause in segmentedSession.choiceClauses.reversed()) {
            if ((clause.entries as List<NBestCandidate>).size < 2) continue
            val parts = segmentedSession.parts
            val index = parts.indexOfFirst { it is Clause && it.clause.position == clause.position }
            check(index >= 0) { "clause ${clause.position} is not part of this plan" }
            val current = currentReadings[clause.position] ?: clause.currentReading
            val options = (clause.entries as List<NBestCandidate>).toMutableList()
            // The current reading is moved or inserted to index 0, so a reply of 0 always means
            // keep what is shown.
            val found = options.indexOfFirst { it.text == current }
            if (found >= 0) {
                if (found != 0) options.add(0, options.removeAt(found))
            } else {
                // A reading absent from the n-best list is added with its cost from `costOf` and
                // no word spans.
                options.add(0, NBestCandidate(current, clause.costOf(current), emptyList<WordSpan>()))
            }
            // Both sides are rendered with the corrected readings so far, and the edit-box context
            // is added around them for the probe.
            val before = TypoCorrector.renderWith(parts.subList(0, index), currentReadings)
            val after = TypoCorrector.renderWith(parts.subList(index + 1, parts.size), currentReadings)
            val tail = clause.suffix + after
            val choice = Tagged(before, tail, options as ArrayList<NBestCandidate>)
            val probeBefore = prefix + before
            val probeAfter = tail + suffix
            // 单候选位、无上下文且后面只剩标点：不送 probe
            if (clause.rank == 1 && probeBefore.isEmpty() && suffix.isEmpty() &&
                tail.all { it in PunctuationTables.punctuationChars }
            ) continue

            val probeStart = System.currentTimeMillis()
            val response = client.pickCandidate(
                Context2(probeBefore, probeAfter, clause.text, clause.spelling, choice.payload as ArrayList<NBestCandidate>)
            )
            // The polish time joins only the first probe's sample, because `probed` becomes true
            // just after it.
            updateLatency(System.currentTimeMillis() - probeStart + (if (probed) 0L else polishMs))
            // 请求已过期
            if (activeRequestId != request.id) return
            probed = true
            // An index outside the options, or no reply, counts as declined instead of a choice.
            if (response != null && response.value >= 0 && response.value < options.size) {
                val picked = options[response.value].text
                if (response.value == 0) {
                    agreed = true
                    continue
                }
                currentReadings[clause.position] = picked
                corrections[clause.position] = clause.appendSuffix(picked)
                val topText = segmentedSession.getTopText()
                TypoCorrector.renderWith(segmentedSession.parts, currentReadings)
                // Each non-first pick is emitted at once as a non-final record for that clause
                // alone; the final record repeats all corrections.
                handler?.invoke(CommitRecord(
                    request.id,
                    topText,
                    mapOf(clause.position to clause.appendSuffix(picked)),
                    CommitStatus.CORRECTED,
                    false
                ))
            } else {
                declined = true
            }
        }

        // Precedence is corrections, then agreement, then decline; `NO_CONTEXT` remains only when
        // every clause was skipped and no probe was sent.
        val policy = when {
            corrections.isNotEmpty() -> CommitStatus.CORRECTED
            agreed -> CommitStatus.AGREED
            declined -> CommitStatus.DECLINED
            else -> CommitStatus.NO_CONTEXT
        }
        val topText = segmentedSession.getTopText()
        if (corrections.isNotEmpty()) {
            TypoCorrector.renderWith(segmentedSession.parts, currentReadings)
        }
        // 请求已过期
        if (activeRequestId != request.id) return
        // The closing record is final and carries every correction keyed by clause position.
        handler?.invoke(CommitRecord(request.id, topText, corrections, policy, true))
    }

    /** 以指数移动平均并入一次耗时样本；非正值忽略。 */
    private fun updateLatency(elapsedMs: Long) {
        // Zero or negative elapsed times are ignored, so clock jumps cannot lower the average.
        if (elapsedMs <= 0L) return
        val root = averageLatencyMs
        // The first sample seeds the average; after that, for example, an average of 400 and a
        // sample of 100 give 0.3·100 + 0.7·400 = 310.
        averageLatencyMs = if (root == null) {
            elapsedMs.toDouble()
        } else {
            LATENCY_EMA_ALPHA * elapsedMs + (1.0 - LATENCY_EMA_ALPHA) * root
        }
    }

    /**
     * 读取光标前后的编辑框上下文，去掉正在组字的部分；
     * 同一 [Snapshot.version] 复用上次结果。
     */
    suspend fun lookupCorrection(request: Snapshot): SplitText? {
        val cached = lastResult
        // The cache is keyed only by `version`, and a null context is cached and reused too.
        if (cached != null && cached.first == request.version) return cached.second
        val ctx = imeInput.snapshotContext(
            keepBefore = CONTEXT_KEEP_BEFORE,
            keepAfter = CONTEXT_KEEP_AFTER
        )
        val fresh = ctx?.let {
            // The composing text at the end of the left context is removed via
            // `request.source.stripPrefix`.
            val prefix = request.source.stripPrefix(it.before)
            val suffix = it.after
            val leftAligned = request.source.suffix
            // If the right context begins with the source's suffix, that suffix is cut off: with
            // suffix "。" and after-text "。下一句" the result is "下一句".
            val adjusted = if (leftAligned.isNotEmpty() && suffix.startsWith(leftAligned)) {
                suffix.substring(leftAligned.length)
            } else suffix
            SplitText(prefix, adjusted)
        }
        // 请求仍有效时才写缓存
        if (activeRequestId == request.id) {
            lastResult = Pair(request.version, fresh)
        }
        return fresh
    }

    /**
     * `INITIAL_DEBOUNCE_MS` is both the debounce floor and the value used without samples, and
     * 500ms is the fixed ceiling applied in `runSession`.
     */
    companion object {
        /** 去抖下限（毫秒），无耗时样本时也取它。 */
        private const val INITIAL_DEBOUNCE_MS = 180L
        /** 交给 [ModeSwitchJob.snapshotContext] 的上下文长度。 */
        private const val CONTEXT_KEEP_BEFORE = 200
        /**
         * 200 characters are kept before the cursor and 80 after it.
         */
        private const val CONTEXT_KEEP_AFTER = 80
        /** 耗时指数移动平均中新样本的权重。 */
        private const val LATENCY_EMA_ALPHA = 0.3

        /** [TypoCorrector] 取 n-best 候选数时调用。 */
        fun nbestLimit(limit: Int): Int = limit
    }
}
