/*
 * Turns converted key tokens into an editable plan of clauses and fixed text, plus n-best full
 * renderings, and separately runs speech transcription followed by chat-based cleanup over HTTP.
 * The token constructor picks candidates for each token from a segmentation lattice or from a
 * lookup on the first two keys. It scores the current reading with a word-bigram lattice, then
 * stores the plan in first and the renderings in second. render and renderWith rebuild text from
 * that plan with some clause readings swapped. transcribeAndPolish calls transcribeAudio once,
 * then requestLlmCorrection for each chunk, using the key and base URL that the API-key
 * constructor stores.
 */
package app.ime

import android.util.Base64
import app.ai.JsonRequest
import app.ai.SpeechException
import app.ai.TextFile
import app.ime.task.ImeSettingsSupplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.draw.TextUtilsKt.buildChatRequestJson
import app.draw.TextUtilsKt.toAsciiBytes
import app.draw.TextUtilsKt.optNullableString
import app.draw.TextUtilsKt.parseChatContent
import app.draw.TextUtilsKt.findBestSegmentations
import app.draw.TextUtilsKt.splitWithSeparators
import app.draw.TextUtilsKt.toCodePointStrings
import app.draw.TextUtilsKt.toSegmentNodes
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlin.math.ceil
import kotlin.math.max

/**
 * Holds two untyped values whose meaning depends on the constructor used: the API key and base URL
 * for the speech and chat requests, two Tagged values, or the parsed choices and their n-best
 * renderings. Members cast these back without checks, so calling one on the wrong kind of instance
 * fails with a ClassCastException.
 */
class TypoCorrector {
    /**
     * Bearer key (String), the first Tagged, or the ArrayList<Choice> built by the token
     * constructor.
     */
    val first: Any
    /**
     * Base URL (String) that request paths are appended to, the second Tagged, or the
     * ArrayList<NBestCandidate> built by the token constructor.
     */
    val second: Any

    constructor(
        apiKey: String,
    ) {
        this.first = apiKey
        // The typofree.speech.url system property overrides the default. Request URLs are formed
        // by appending paths that begin with /v1/ to this value.
        this.second = System.getProperty("typofree.speech.url", "https://api.speech.example")
    }

    constructor(
        first: Tagged,
        second: Tagged,
    ) {
        this.first = first
        this.second = second
    }

    /**
     * Builds the choice plan and n-best list from converted tokens. replacements maps a token
     * index to text that overrides that token's text. candidateLimit turns a token's syllable
     * count into the most candidates to keep, and a result of zero or less means none.
     */
    constructor(
        tokens: ArrayList<ClauseConversion>,
        replacements: HashMap<Int, String>,
        segmenter: PinyinSegmenter,
        overlay: BoostTable,
        candidateLimit: (Int) -> Int,
    ) {
        val choices = ArrayList<Choice>()
        // index is the token's position in tokens; it keys replacements and becomes the clause
        // position that render overrides match against.
        for ((index, token) in tokens.withIndex()) {
            var text = token.text
            // Only non-literal tokens with keys can become candidate clauses; all others pass
            // through as fixed text.
            if (!token.isLiteral && token.keys.isNotEmpty()) {
                val keys = token.keys
                val alternativeCount = token.syllables.size
                val limit = candidateLimit(alternativeCount)
                val config = segmenter.config
                val languageModel = segmenter.codeTable
                // Empty when limit is not positive or when the last piece has no keys.
                val candidates: List<NBestCandidate> =
                    run {
                        if (limit <= 0) return@run emptyList()
                        // Only the last separator-delimited piece of the keys is converted.
                        val separators = config.separators
                        // When separators occur, the last piece with non-empty keys is used; if
                        // there is none, the empty string yields no candidates.
                        val lastPiece =
                            if (keys.any { it in separators }) {
                                (splitWithSeparators(keys, separators) as List<KeyPiece>).lastOrNull { it.keys.length > 0 }?.keys ?: ""
                            } else {
                                keys
                            }
                        val length = lastPiece.length
                        if (length == 0) return@run emptyList()
                        val encoded = toAsciiBytes(lastPiece)
                        // Pieces of length 2, and pieces of length 3 for which the user model has
                        // no entry at offset 0, take the direct dictionary lookup below. Every
                        // other case uses the lattice, e.g. length 1, length 5, or length 3 with a
                        // user-model hit.
                        if (length != 2 && (length != 3 || segmenter.userModel.lookup(encoded, 0, 3) != null)) {
                            val beamWidth = config.beamWidth
                            // The first lattice uses the normal beam and yields only the single
                            // best path; it is rebuilt with the candidate beam only when that
                            // width differs, so equal widths reuse it.
                            var paths = segmenter.buildLattice(lastPiece, encoded, overlay, beamWidth)
                            val primary = findBestSegmentations(length, paths, config, languageModel, 1) as List<ScoredItems>
                            val wideBeamWidth = config.candidateBeamWidth
                            if (wideBeamWidth != beamWidth) {
                                paths = segmenter.buildLattice(lastPiece, encoded, overlay, wideBeamWidth)
                            }
                            val ranked = findBestSegmentations(length, paths, config, languageModel, limit) as List<ScoredItems>
                            // Whether the best path ends in a single-char item; a missing path or
                            // empty items count as false.
                            val bestIncomplete =
                                (primary.firstOrNull()?.bestItems?.lastOrNull() as Candidate2?)?.isSingleChar() ?: false
                            val result = ArrayList<NBestCandidate>()
                            val seen = HashSet<String>()
                            // primary comes before ranked, so the top path is considered first.
                            // Repeats of a reading are dropped through seen, and the loop stops
                            // once limit candidates are kept.
                            for (path in primary + ranked) {
                                if (result.size >= limit) break
                                // Keep only paths whose last segment is as complete as the best path's.
                                if (((path.bestItems.lastOrNull() as Candidate2?)?.isSingleChar() ?: false) == bestIncomplete) {
                                    // Single-char items are removed from the kept segments, and a
                                    // path made only of such items is skipped entirely.
                                    val complete = (path.bestItems as List<Candidate2>).filter { !it.isSingleChar() }
                                    if (complete.isNotEmpty()) {
                                        val pathText = path.bestReading
                                        if (seen.add(pathText)) {
                                            result.add(NBestCandidate(pathText, path.bestCost, toSegmentNodes(ArrayList(complete))))
                                        }
                                    }
                                }
                            }
                            result
                        } else {
                            // Only the first two keys are looked up at position 0, so for a
                            // three-key piece the third key does not affect the candidates.
                            val prefix = lastPiece.substring(0, 2)
                            segmenter.candidatesAt(0, prefix, overlay).take(limit).map { entry ->
                                val word = entry.word
                                val spans =
                                    if (entry.source == DictionaryLevel.ENGLISH_WORD) {
                                        emptyList()
                                    } else {
                                        listOf(WordSpan(0, entry.keyCount, word, entry.code))
                                    }
                                NBestCandidate(word, entry.score, spans)
                            }
                        }
                    }
                val topCandidate = candidates.firstOrNull()
                // A clause is formed only when the current text begins with the top candidate's
                // text, and whatever follows becomes the suffix. For text XYZ and top candidate
                // XY, the suffix is Z.
                if (topCandidate != null && text.startsWith(topCandidate.text)) {
                    val suffix = text.substring(topCandidate.text.length)
                    val replacement = replacements[index]
                    // The replacement is applied after the suffix is computed, and the suffix is
                    // stripped from it only if the replacement also ends with it.
                    if (replacement != null) {
                        text = replacement
                    }
                    if (suffix.isNotEmpty() && text.endsWith(suffix)) {
                        text = text.dropLast(suffix.length)
                    }
                    // Clause keys drop the incomplete tail when the token has one; otherwise they
                    // drop as many trailing keys as the suffix has characters.
                    val clauseKeys = keys.dropLast(token.incompleteTail?.length ?: suffix.length)
                    // Score of the current reading when no candidate spells it, found over a word lattice.
                    val readingScore: Double? =
                        if (candidates.any { it.text == text }) {
                            null
                        } else {
                            val units = toCodePointStrings(text)
                            val unitCount = units.size
                            // The score is computed only when each code point of the text has
                            // exactly two keys: three units need six clause keys, and anything
                            // else gives null.
                            if (unitCount > 0 && clauseKeys.length == unitCount * 2) {
                                // For each end position: best score per last word, with that word's id.
                                val lattice = ArrayList<HashMap<String, Pair<Double, Int>>>(unitCount + 1)
                                repeat(unitCount + 1) { lattice.add(HashMap()) }
                                val lmWeight = config.lmWeight
                                // Word-lattice dynamic programming. A word covering units start
                                // until end is tried only if start is 0 or some word already ends
                                // at start, and it spans at most config.maxWordLength units. Its
                                // keys are clauseKeys from start*2 to end*2, and only dictionary
                                // edges whose text equals the word count.
                                for (end in 1..unitCount) {
                                    for (start in max(0, end - config.maxWordLength) until end) {
                                        if (start == 0 || lattice[start].isNotEmpty()) {
                                            val word = units.subList(start, end).joinToString("")
                                            val keyStart = start * 2
                                            val keyEnd = end * 2
                                            val segmentKeys = clauseKeys.substring(keyStart, keyEnd)
                                            val matches =
                                                segmenter
                                                    .dictEdges(keyStart, keyEnd, segmentKeys, overlay)
                                                    .filter { it.text == word }
                                            // Keeps the first match unless a later one ranksBefore
                                            // it, so ties keep the earlier edge.
                                            var chosen: Candidate2? = null
                                            for (match in matches) {
                                                if (chosen != null && !match.ranksBefore(chosen, config)) {
                                                    continue
                                                }
                                                chosen = match
                                            }
                                            if (chosen != null) {
                                                var score = chosen.score(config)
                                                val wordId = languageModel.findWord(word)
                                                // A word not at the start adds the best-scoring
                                                // predecessor. The bigram term
                                                // getFrequency(previous, word) times lmWeight is
                                                // added only when both ids are non-negative.
                                                // lattice[start] is non-empty here, so bestScore
                                                // always becomes finite.
                                                if (start != 0) {
                                                    var bestScore = Double.NEGATIVE_INFINITY
                                                    for (entry in lattice[start].values) {
                                                        var total = entry.first + score
                                                        val previousId = entry.second
                                                        if (previousId >= 0 && wordId >= 0) {
                                                            total =
                                                                languageModel.getFrequency(previousId, wordId) *
                                                                    lmWeight + total
                                                        }
                                                        bestScore = max(bestScore, total)
                                                    }
                                                    score = bestScore
                                                }
                                                val existing =
                                                    lattice[end][word]?.first ?: Double.NEGATIVE_INFINITY
                                                // Only the best score per word at each end is kept,
                                                // together with its id for the next bigram step.
                                                if (score > existing) {
                                                    lattice[end][word] = Pair(score, wordId)
                                                }
                                            }
                                        }
                                    }
                                }
                                // Highest score of any word ending at the last unit, or null when
                                // no segmentation reaches the end.
                                lattice[unitCount].values.maxOfOrNull { it.first }
                            } else {
                                null
                            }
                        }
                    // A first clause with an empty spelling is built only to get its reading ops.
                    // Those ops decide whether the spelling follows the Hanzi segments or covers
                    // all clause keys.
                    val segmentation =
                        CandidateClause(
                            index,
                            clauseKeys,
                            "",
                            candidates,
                            text,
                            suffix,
                            alternativeCount,
                            readingScore,
                        ).readingOps.value as List<EditOp>?
                    val spelling =
                        if (segmentation != null) {
                            // Each HanziOp's codes are spelled separately and the groups joined
                            // with spaces; other op kinds contribute nothing.
                            segmentation.filterIsInstance<HanziOp>().joinToString(" ") { segment -> spellSegments(segmenter, segment.codes) }
                        } else {
                            spellSegments(segmenter, clauseKeys)
                        }
                    val clause =
                        CandidateClause(
                            index,
                            clauseKeys,
                            spelling,
                            candidates,
                            text,
                            suffix,
                            alternativeCount,
                            readingScore,
                        )
                    // The stored clause carries the computed spelling; its other arguments match
                    // the probe clause.
                    choices.add(Clause(clause))
                } else {
                    // Without a matching top candidate, the token stays fixed text, with its
                    // replacement applied.
                    val replacement = replacements[index]
                    if (replacement != null) {
                        text = replacement
                    }
                    choices.add(Fixed(text))
                }
            } else if (text.length > 0) {
                // Literal or keyless tokens with empty text add nothing here.
                val replacement = replacements[index]
                if (replacement != null) {
                    text = replacement
                }
                choices.add(Fixed(text))
            }
            // The token's separator, if any, follows its text as a separate fixed part.
            val trailingChar = token.separator
            if (trailingChar != null) {
                choices.add(Fixed(trailingChar.toString()))
            }
        }
        this.first = choices
        val clauses = ArrayList<CandidateClause>()
        for (choice in choices) {
            val clause = (choice as? Clause)?.clause
            if (clause != null) {
                clauses.add(clause)
            }
        }
        // The baseline cost is the sum of each clause's cost for its current reading.
        var total = 0.0
        for (clause in clauses) {
            total += clause.costOf(clause.currentReading)
        }
        // Entry 0 renders every clause with its current reading.
        val results = arrayListOf(NBestCandidate(render(choices, null), total, emptyList<WordSpan>()))
        val overrides = arrayListOf<Pair<Int, String>?>(null)
        // Alternatives exclude the current reading and keep the candidate order.
        val alternativesByClause =
            clauses.map { clause ->
                (clause.entries as List<NBestCandidate>).filter { it.text != clause.currentReading }
            }
        val rounds = alternativesByClause.maxOfOrNull { it.size } ?: 0
        // Each round swaps one clause at a time to its next alternative.
        for (round in 0 until rounds) {
            for ((clause, alternatives) in clauses.zip(alternativesByClause)) {
                if (round < alternatives.size) {
                    val alternative = alternatives[round]
                    val override = Pair(clause.position, alternative.text)
                    val baseScore = total - clause.costOf(clause.currentReading)
                    val rendered = render(choices, override)
                    results.add(NBestCandidate(rendered, baseScore + alternative.score, emptyList<WordSpan>()))
                    overrides.add(override)
                }
            }
        }
        this.second = results
    }

    /**
     * Clauses of the plan in order, skipping fixed text; valid only on a token-constructed
     * instance, since first is cast to ArrayList<Choice>.
     */
    val choiceClauses: ArrayList<CandidateClause> get() {
        val segments = ArrayList<CandidateClause>()
        @Suppress("UNCHECKED_CAST")
        for (choice in first as ArrayList<Choice>) {
            when (choice) {
                is Clause -> {
                    segments.add(choice.clause)
                }
                is Fixed -> {
                    // Fixed text has no editable clause.
                }
            }
        }
        return segments
    }

    /**
     * Index 0 is the unmodified rendering, not necessarily the highest score. This is valid only
     * on an instance from the token constructor; the other constructors store a String or a
     * Tagged in second.
     */
    @Suppress("UNCHECKED_CAST")
    fun getTopText(): String
        = (second as ArrayList<NBestCandidate>)[0].text


    /** The plan's parts, Clause and Fixed in order; valid only on an instance from the token constructor. */
    @Suppress("UNCHECKED_CAST")
    val parts: ArrayList<Choice>
        get() = first as ArrayList<Choice>

    /** The n-best renderings, the unmodified one first; valid only on an instance from the token constructor. */
    @Suppress("UNCHECKED_CAST")
    val candidates: ArrayList<NBestCandidate>
        get() = second as ArrayList<NBestCandidate>
    /**
     * Transcribes the audio, corrects each non-blank transcript chunk through the chat endpoint in
     * parallel, and joins the results without separators. It needs an instance from the API-key
     * constructor. It returns an empty string when the transcript is blank, and transcription
     * failures surface as SpeechException.
     */
    suspend fun transcribeAndPolish(
        audio: EmbeddingTable,
        inputContext: String,
        vocabWords: List<String>,
        profileProvider: ImeSettingsSupplier,
    ): String {
        // cols - rows is treated as a count of 16 kHz samples and converted to milliseconds with
        // integer division. Anything over 300,000 ms, that is a difference of 4,800,016 or more,
        // is rejected before any request is made.
        if ((audio.cols - audio.rows).toLong() * 1000 / 16000 > 300_000L) {
            throw SpeechException("tooLong")
        }
        // Only the last 200 characters of the input context are sent.
        val context = inputContext.takeLast(200)
        val rawText =
            coroutineScope {
                listOf(transcribeAudio(this@TypoCorrector, audio, context, vocabWords))
            }
        // Chunks are trimmed, and blank ones are dropped.
        val chunks =
            rawText
                .map { text ->
                    text.trim()
                }.filter { text ->
                    text.length > 0
                }
        if (chunks.isEmpty()) {
            return ""
        }

        // The settings supplier is invoked before the corrections start.
        profileProvider()
        // Corrections run concurrently inside coroutineScope. A chunk whose correction returns
        // null is kept as transcribed, and an exception from any correction cancels the others and
        // is rethrown.
        val results =
            coroutineScope {
                chunks
                    .map { chunk ->
                        async { requestLlmCorrection(this@TypoCorrector, chunk, context) ?: chunk }
                    }.awaitAll()
            }
        return results.joinToString("")
    }

    companion object {
        /**
         * Renders the plan to text: fixed parts are copied verbatim, and clauses go through
         * appendSuffix. A clause uses its current reading, except the one whose position equals
         * override.first, which gets override.second. A null override reproduces entry 0 of the
         * n-best list.
         */
        @JvmStatic
        fun render(
            choices: ArrayList<Choice>,
            override: Pair<Int, String>?,
        ): String {
            val buffer = StringBuilder()
            for (selected in choices) {
                when (selected) {
                    is Fixed -> buffer.append(selected.text)
                    is Clause -> {
                        val reading =
                            if (override != null && override.first == selected.clause.position) {
                                override.second
                            } else {
                                selected.clause.currentReading
                            }
                        buffer.append(selected.clause.appendSuffix(reading))
                    }
                }
            }
            return buffer.toString()
        }

        /**
         * Like render, but any number of clause positions can be overridden through the map;
         * positions not in it keep their current reading.
         */
        @JvmStatic
        fun renderWith(
            choices: List<Choice>,
            readings: Map<Int, String>,
        ): String {
            val buffer = StringBuilder()
            for (selected in choices) {
                when (selected) {
                    is Fixed -> buffer.append(selected.text)
                    is Clause -> {
                        val clause = selected.clause
                        val reading = readings[clause.position] ?: selected.clause.currentReading
                        buffer.append(clause.appendSuffix(reading))
                    }
                }
            }
            return buffer.toString()
        }

        /**
         * Spells keys two at a time: each pair is looked up in the segmenter's charToPinyin table,
         * and the syllables are joined with spaces. windowedSequence drops an incomplete window,
         * so for the five keys abcde only ab and cd are spelled.
         */
        @JvmStatic
        fun spellSegments(
            segmenter: PinyinSegmenter,
            text: String,
        ): String {
            val table = segmenter.charToPinyin
            return text
                .windowedSequence(size = 2, step = 2)
                .toList()
                .map { key ->
                    Syllable(
                        key,
                        table.lookupSyllable(key),
                    )
                }.joinToString(separator = " ") { syllable ->
                    syllable.pinyin
                }
        }

        /**
         * Asks the chat-completions endpoint to correct a transcript. It returns the reply
         * content, or null for any non-200 status; exceptions from the request are not caught here
         * and reach the caller.
         */
        @JvmStatic
        suspend fun requestLlmCorrection(
            llm: TypoCorrector,
            transcript: String,
            precedingText: String,
        ): String? {
            // The text before the cursor is appended to the system prompt only when there is any.
            val preceding = precedingText.trim()
            // The system prompt sections are the fixed cleanup prompt, a vocabulary section, and
            // the preceding text only when it is non-blank; they are joined with newlines.
            val sections =
                buildList {
                    add(CleanupPrompts.systemPrompt)
                    add(
                        "\u8fd9\u4e2a\u7528\u6237\u5e38\u7528\u7684\u8bcd\u3002\u8bc6\u522b\u7ed3\u679c\u91cc\u8bfb\u97f3\u5bf9\u5f97\u4e0a\u4f46\u5199\u9519\u7684\uff0c\u6309\u8fd9\u4e9b\u6539\u56de\u6765\uff1a\n" +
                            buildList {
                                addAll(elements = emptyList<String>())
                            }.joinToString("\u3001"),
                    )
                    if (preceding.isNotEmpty()) {
                        add(
                            "\u5149\u6807\u524d\u5df2\u6709\u7684\u6587\u5b57\uff08\u53ea\u7528\u6765\u5224\u65ad\u4e0a\u4e0b\u6587\u548c\u7528\u8bcd\uff0c\u4e0d\u8981\u91cd\u590d\u5b83\uff09\uff1a\n$preceding",
                        )
                    }
                }
            val system = sections.joinToString(separator = "\n")
            // Each example pair becomes a user turn followed by an assistant turn, placed before
            // the real transcript, so the model sees the examples first.
            val messages =
                buildList {
                    add(element = TextFile("system", system))
                    for (example in CleanupPrompts.examples) {
                        add(element = TextFile("user", example.first))
                        add(element = TextFile("assistant", example.second))
                    }
                    add(element = TextFile("user", transcript))
                }
            // The token budget grows with the input: two per transcript character, rounded up,
            // plus 1088. A 100-character transcript allows 1288.
            val maxTokens = ceil(transcript.length * 2.0).toInt() + 1024 + 64
            val url = "${llm.second as String}/v1/chat/completions"
            val body =
                buildChatRequestJson(
                    "typofree-cloud",
                    messages,
                    maxTokens,
                    "none",
                )
            // Dispatchers.IO moves the blocking request off the caller's thread; it uses a
            // 20-second timeout and sends the key as the bearer.
            val result =
                withContext(Dispatchers.IO) {
                    JsonRequest(
                        url = url,
                        method = "POST",
                        timeoutMs = 20_000,
                        bearer = llm.first as String,
                        body = body,
                    ).send(this)
                }
            if (result.index != 200) return null
            return parseChatContent(result.text)
        }

        /**
         * Posts the audio as base64 JSON to the transcription endpoint and returns its text field.
         * Every failure becomes a SpeechException with a kind string chosen below, while
         * cancellation is rethrown unchanged.
         */
        @JvmStatic
        suspend fun transcribeAudio(
            llm: TypoCorrector,
            audio: EmbeddingTable,
            context: String,
            vocab: List<String>,
        ): String {
            // duration_seconds is whole milliseconds divided by 1000.0, so a difference of 24,000
            // gives 1.5 and fractions of a millisecond are lost. NO_WRAP keeps the base64 on one
            // line.
            val body =
                JSONObject()
                    .put(
                        "audio_base64",
                        Base64.encodeToString(audio.buffer.value as ByteArray, Base64.NO_WRAP),
                    ).put("format", "wav")
                    .put("sample_rate", 16000)
                    .put(
                        "duration_seconds",
                        (audio.cols - audio.rows).toLong() * 1000 / 16000 / 1000.0,
                    ).put("hotwords", JSONArray().apply { vocab.forEach { word -> put(word) } })
                    .put("context", context)
            val httpResponse =
                try {
                    val url = "${llm.second as String}/v1/audio/transcriptions"
                    withContext(Dispatchers.IO) {
                        JsonRequest(
                            url = url,
                            method = "POST",
                            timeoutMs = 45_000,
                            bearer = llm.first as String,
                            body = body.toString(),
                        ).send(this)
                    }
                } catch (e: CancellationException) {
                    // Cancellation must pass through so the coroutine stops instead of reporting a
                    // transport error; on the JVM, the coroutines CancellationException is this
                    // same class.
                    throw e
                } catch (e: Exception) {
                    // Name resolution, connection and TLS failures map to offline, socket timeouts
                    // map to timeout, and anything else maps to transportError.
                    throw when (e) {
                        is UnknownHostException, is ConnectException, is SSLException -> {
                            SpeechException("offline")
                        }
                        is SocketTimeoutException -> SpeechException("timeout")
                        else -> SpeechException("transportError")
                    }
                }
            val code = httpResponse.index
            val responseText = httpResponse.text
            if (code != 200) {
                // The error kind is read from error.code, falling back to error.type, in the JSON
                // body; an unparseable body gives null, which is then treated as empty.
                val type =
                    try {
                        JSONObject(responseText)
                            .getJSONObject("error")
                            .let { err ->
                                optNullableString(err, "code")
                                    ?: optNullableString(err, "type")
                            }
                    } catch (_: Throwable) {
                        null
                    }
                val normalizedType = type.orEmpty().lowercase()
                // Kinds listed in FATAL_KINDS are thrown as they stand, before any status mapping.
                if (normalizedType in SpeechException.FATAL_KINDS) {
                    throw SpeechException(normalizedType)
                }
                // This is a substring test: a type of rate_limit_exceeded contains limit and so
                // counts as a quota signal.
                val quotaSignal =
                    normalizedType.contains("quota") ||
                        normalizedType.contains("cap") ||
                        normalizedType.contains("limit")
                // 401 maps to notSubscribed. 403 and 429 become quotaExhausted with a quota
                // signal, otherwise notSubscribed and http429. 413 maps to tooLong, and any other
                // code becomes http plus the number, e.g. http500.
                val kind =
                    when (code) {
                        401 -> "notSubscribed"
                        403 -> if (quotaSignal) "quotaExhausted" else "notSubscribed"
                        429 -> if (quotaSignal) "quotaExhausted" else "http429"
                        413 -> "tooLong"
                        else -> "http$code"
                    }
                throw SpeechException(kind)
            }
            // A body that is not JSON or has no text field raises decodeFailed.
            val textResult =
                runCatching { JSONObject(responseText).getString("text") }
                    .getOrElse {
                        throw SpeechException("decodeFailed")
                    }
            return textResult
        }
    }
}
