/*
 * Performs one blocking HTTP exchange with HttpURLConnection inside a suspend function and returns
 * the status code and response text as an IndexedString. send configures the connection, hooks
 * cancellation of the caller's Job to disconnect it, writes an optional UTF-8 JSON body, then
 * reads the success or error stream. The finally block removes the hook and disconnects on every
 * path.
 */
package app.ai

import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** HTTP request that accepts JSON and optionally sends a JSON body; returns status code and body text. */
class JsonRequest(
    private val url: String,
    private val method: String,
    private val timeoutMs: Int,
    private val bearer: String?,
    private val body: String?,
) {
    suspend fun send(scope: CoroutineScope): IndexedString {
        val conn = URL(url).openConnection() as HttpURLConnection
        // When the scope's job completes or is cancelled, disconnecting aborts a blocked connect
        // or read; any exception thrown there is swallowed.
        val cancelHandle = scope.coroutineContext[Job]
            ?.invokeOnCompletion { _ -> runCatching { conn.disconnect() } }
        try {
            conn.requestMethod = method
            // The connect timeout is capped at 10 s, so timeoutMs 30000 gives a 10000 ms connect
            // timeout and a 30000 ms read timeout.
            conn.connectTimeout = min(timeoutMs, 10_000)
            conn.readTimeout = timeoutMs
            conn.setRequestProperty("Accept", "application/json")
            if (bearer != null) conn.setRequestProperty("Authorization", "Bearer $bearer")

            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                val raw = body.toByteArray(Charsets.UTF_8)
                // The length is the UTF-8 byte count, not the character count, so multi-byte text
                // still matches Content-Length.
                conn.setFixedLengthStreamingMode(raw.size)
                conn.outputStream.use { it.write(raw) }
            }

            val code = conn.responseCode
            // Non-2xx responses are read from errorStream, which can be null; the body is then
            // empty.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return IndexedString(code, body)
        } finally {
            cancelHandle?.dispose()
            conn.disconnect()
        }
    }
}
