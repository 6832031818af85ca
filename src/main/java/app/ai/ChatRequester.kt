/*
 * Checks whether an OpenAI-style chat endpoint works by sending one short prompt and turning the
 * outcome into a user-facing status. testConnection builds the request, sends it on the IO
 * dispatcher, and may resend once without the reasoning setting. parseErrorObject and
 * isModelNotFound read the error JSON, both to choose which response to keep and to word the
 * failure message.
 */
package app.ai

import app.draw.TextUtilsKt.buildChatRequestJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

object ChatRequester {

    @JvmStatic
    fun parseErrorObject(body: String): JSONObject? = try {
        JSONObject(body).optJSONObject("error")
    } catch (e: Throwable) {
        null
    }

    @JvmStatic
    fun isModelNotFound(body: String): Boolean {
        // Matches the exact model_not_found code or type, or a lowercased message naming a model
        // plus "not found" or "does not exist"; a body without an error object never counts as a
        // missing model.
        val err = parseErrorObject(body) ?: return false
        val code = err.optString("code")
        val type = err.optString("type")
        val msg = err.optString("message").lowercase()
        return code == "model_not_found" || type == "model_not_found" ||
            (msg.contains("model") && (msg.contains("not found") || msg.contains("does not exist")))
    }

    suspend fun testConnection(config: LlmEndpoint): StatusMessage {
        // A blank address or model fails here without any network call.
        return if (config.baseUrl.isBlank() || config.model.isBlank()) StatusMessage("未配置：请填写地址和模型名", false)
        else {
            val url = config.chatCompletionsUrl()
            if (url == null) StatusMessage("地址无效", false)
            else {
                // A blank key becomes null, so the request goes out without a bearer token.
                val token = config.apiKey.trim().takeIf { it.isNotEmpty() }
                val msgs = listOf(TextFile("user", "只回复 OK"))
                val t0 = System.nanoTime()
                val res = try {
                    val body = buildChatRequestJson(config.model.trim(), msgs, 1032, "none")
                    var r = withContext(Dispatchers.IO) {
                        JsonRequest(
                            url = url, method = "POST", timeoutMs = 10000, bearer = token,
                            body = body,
                        ).send(this)
                    }
                    // index is compared as the HTTP status throughout this method.
                    if (r.index == 400) {
                        // 400 时不带推理参数重发一次
                        val retryBody = buildChatRequestJson(config.model.trim(), msgs, 1032, null)
                        val fellBack = withContext(Dispatchers.IO) {
                            JsonRequest(
                                url = url, method = "POST", timeoutMs = 10000, bearer = token,
                                body = retryBody,
                            ).send(this)
                        }
                        // The first reply is kept only when the retry also failed and the first
                        // body reported a missing model, so that clearer error is shown; otherwise
                        // the retry's result is used, whether it succeeded or not.
                        r = if (fellBack.index != 200 && isModelNotFound(r.text)) r else fellBack
                    }
                    r
                } catch (e: SocketTimeoutException) {
                    return StatusMessage("超时（10 秒）", false)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (ex: Exception) {
                    return StatusMessage("网络错误：${ex.message ?: ex.javaClass.simpleName}", false)
                }
                // Elapsed time covers both attempts when a retry happened; for example,
                // 2,500,000,000 ns gives 2500 ms.
                val ms = (System.nanoTime() - t0) / 1_000_000
                when {
                    res.index != 200 -> {
                        val body = res.text
                        // The message comes from error.message, or else from a top-level message;
                        // blank or unparsable values give null.
                        val msg = parseErrorObject(body)
                            ?.optString("message")?.trim()?.takeIf { it.isNotEmpty() }
                            ?: runCatching { JSONObject(body).optString("message").trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
                        var s = when {
                            // Model-not-found is tested first, so it takes priority over a 401 or
                            // 404 status.
                            isModelNotFound(body) -> "HTTP ${res.index}：模型用不了——模型名不对，或这个 API 密钥没有这个模型"
                            res.index == 401 -> "HTTP 401：API 密钥无效或未授权"
                            res.index == 404 && msg == null -> "HTTP 404：地址不对（要以 /v1 这类前缀结尾）"
                            else -> "HTTP ${res.index}"
                        }
                        // Detail text is cut to 120 characters.
                        if (msg != null) s += "（${msg.take(120)}）"
                        StatusMessage(s, false)
                    }
                    else -> {
                        val reply = try {
                            JSONObject(res.text).getJSONArray("choices").getJSONObject(0).getJSONObject("message")
                        } catch (e: Throwable) { null }
                        when {
                            reply == null -> StatusMessage("响应无法解析（返回不是 OpenAI 兼容格式，检查地址）", false)
                            // A null or blank content field counts as a failure even with status
                            // 200.
                            reply.isNull("content") || reply.optString("content").trim().isEmpty() ->
                                StatusMessage("连上了，但模型没有输出正文——多半是推理模型，换一个更快的非推理模型", false)
                            else -> {
                                val content = reply.optString("content").trim()
                                StatusMessage("连上了，用时 $ms 毫秒，模型回复：${content.take(40)}", true)
                            }
                        }
                    }
                }
            }
        }
    }
}
