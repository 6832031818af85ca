package app.ime.task

import com.telrira.typofree.ime.TypoFreeIME
import app.ime.SplitText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * 在主线程上读取光标前后的文字（[SurroundingTextFetcher]）。
 */
class ModeSwitchJob(private val ime: TypoFreeIME, private val start: Int, private val end: Int) {

    /** The form TypoFreeIME builds for ImeEngine (`new ModeSwitchJob(this, null)`); lengths come per call. */
    constructor(ime: TypoFreeIME, unused: Continuation<*>?) : this(ime, 0, 0)

    /**
     * Always switches to the main thread, whatever dispatcher the caller uses.
     */
    suspend fun run() = withContext(Dispatchers.Main) {
        SurroundingTextFetcher(ime, start, end, null).invoke(this, null) as SplitText?
    }

    /**
     * Text before (at most [keepBefore] chars) and after (at most [keepAfter]) the cursor, read on
     * the main thread; null without an input connection or text before the cursor.
     */
    suspend fun snapshotContext(keepBefore: Int, keepAfter: Int): SplitText? =
        ModeSwitchJob(ime, keepBefore, keepAfter).run()
}
