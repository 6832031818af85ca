package app.ime.task

import com.telrira.typofree.ime.TypoFreeIME
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 模式切换流程：在主线程上执行 [switchMode]。
 */
class ModeSwitchJob(private val ime: TypoFreeIME, private val start: Int, private val end: Int) {

    /**
     * Always switches to the main thread, whatever dispatcher the caller uses.
     */
    suspend fun run() = withContext(Dispatchers.Main) {
        switchMode(ime, start, end)
    }
}
