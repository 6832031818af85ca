/*
 * Wraps each account, login and dictionary endpoint as a suspend call that builds a JSON body and
 * passes it through sendRequest. sendRequest runs the HTTP exchange on the IO dispatcher and turns
 * every outcome into an ApiResult: either a parsed JSONObject or a DeviceListException with a code
 * and a user-facing message. Each public method then maps that result to its own shape. Login
 * takes two calls in order: requestLoginCode, then verifyLogin with the emailed code. Calls that
 * need a signed-in user take the session token as the bearer.
 */
package app.ai

import app.draw.TextUtilsKt.optNullableInt
import app.draw.TextUtilsKt.optNullableString
import app.draw.TextUtilsKt.parseDeviceList
import app.ime.Correction
import app.ime.UserWord
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Thin client for the account and dictionary API. */
open class ApiClient {
    /**
     * The base URL can be overridden through a JVM system property. Paths are appended to it
     * unchanged, and trimEnd only strips trailing whitespace, so the value should not end with a
     * slash.
     */
    private val baseUrl = System.getProperty("typofree.api.url", "https://api.service.example")

    /** Step 1: ask the server to email a login code to [email]. */
    suspend fun requestLoginCode(email: String): DeviceListException? {
        val body = JSONObject().put("email", email)
        // Returns null on success; any failure, including offline, comes back as the error itself.
        return when (val r = sendRequest("/v1/auth/request-code", "POST", body, null, 20_000)) {
            is ApiResult.ErrorResult -> r.error
            is ApiResult.ValueResult -> null
        }
    }

    /**
     * Step 2: exchange the emailed [code] for this device's license key.
     * [replaceDevice] is the id of a registered device to replace, if any.
     */
    suspend fun verifyLogin(
        email: String,
        code: String,
        deviceId: String,
        deviceName: String,
        replaceDevice: String?,
    ): ApiResult<SessionKey> {
        val body = JSONObject()
            .put("email", email)
            .put("code", code)
            .put("device_id", deviceId)
            .put("device_name", deviceName)
        // The replace_device key is left out entirely rather than sent as null when no device is
        // being replaced.
        if (replaceDevice != null) body.put("replace_device", replaceDevice)
        return when (val r = sendRequest("/v1/auth/verify", "POST", body, null, 20_000)) {
            is ApiResult.ErrorResult -> r

            is ApiResult.ValueResult -> runCatching {
                // license_key and email are required, so if either is missing getString throws and
                // the caller gets bad_response; a missing expires becomes an empty string.
                val j = r.value
                ApiResult.ValueResult(SessionKey(
                    j.getString("license_key"),
                    j.getString("email"),
                    j.optString("expires"),
                ))
            }.getOrElse {
                ApiResult.ErrorResult(DeviceListException(
                    "bad_response",
                    "服务器的回复看不懂，稍后再试。",
                ))
            }
        }
    }

    /** Current account / subscription for the signed-in user (needs a session token). */
    suspend fun getAccount(token: String): SubscriptionState {
        // An empty token short-circuits to NONE without touching the network.
        if (token.isEmpty()) return SubscriptionState.NONE

        // An offline error, or an http_<status> code (sendRequest uses one only when the error
        // envelope lacks a code or can't be read), maps to UNKNOWN. Any code the server names
        // itself maps to NONE.
        return when (val r = sendRequest("/v1/account", "GET", null, token, 8_000)) {
            is ApiResult.ErrorResult ->
                if (r.error.code == "offline" || r.error.code.startsWith("http_")) {
                    // Transient (offline or server error): unknown, so the user is not
                    // signed out.
                    SubscriptionState.UNKNOWN
                } else {
                    SubscriptionState.NONE
                }

            is ApiResult.ValueResult -> runCatching {
                // Any parse failure here yields UNKNOWN, not NONE. That includes a blank 2xx body,
                // which sendRequest turns into an empty object with no email.
                val j = r.value
                // Constructor arguments are positional, so their order must match
                // SubscriptionState's parameter list. In checkout, entries whose value is empty or
                // not a string are dropped. In plans, keys whose value optNullableInt can't read
                // as a number are dropped.
                SubscriptionState(
                    j.getString("email"),
                    // Defaults to "unknown" if the field is missing.
                    j.optString("subscription", "unknown"),
                    optNullableString(j, "current_period_end"),
                    optNullableInt(j, "quota_chars"),
                    optNullableInt(j, "used_chars"),
                    optNullableString(j, "resets_at"),
                    parseDeviceList(j.optJSONArray("devices")),
                    optNullableInt(j, "device_limit"),
                    optNullableString(j, "license_key"),
                    j.optJSONObject("checkout")?.let { checkout ->
                        checkout.keys().asSequence()
                            .mapNotNull { plan -> checkout.optString(plan).takeIf(String::isNotEmpty)
                                ?.let { plan to it } }
                            .toMap()
                    } ?: emptyMap(),
                    j.optJSONObject("plans")?.let { plans ->
                        plans.keys().asSequence()
                            .mapNotNull { plan -> runCatching { optNullableInt(plans, plan) }.getOrNull()
                                ?.let { plan to it } }
                            .toMap()
                    } ?: emptyMap(),
                )
            }.getOrDefault(SubscriptionState.UNKNOWN)
        }
    }

    /** Upload the full dictionary snapshot. */
    suspend fun putDictionary(
        token: String,
        words: List<UserWord>,
        pairs: List<Correction>,
    ): DeviceListException? {
        // Sends the whole local snapshot in one request. Every word and pair is written, so the
        // body grows with the dictionary, which is why this call allows 30 seconds.
        val body = JSONObject()
            .put("words", JSONArray().apply {
                for (word in words) { put(JSONObject()
                    .put("key_seq", word.keySeq)
                    .put("word", word.word)
                    .put("count", word.frequency)
                    .put("last_used", word.timestamp)) }
            })
            .put("pairs", JSONArray().apply {
                for (pair in pairs) { put(JSONObject()
                    .put("context_pinyin", pair.original)
                    .put("wrong", pair.wrong)
                    .put("right", pair.right)
                    .put("count", pair.position)) }
            })
        // Like requestLoginCode, null means the upload was accepted.
        return when (val r = sendRequest("/v1/dictionary", "PUT", body, token, 30_000)) {
            is ApiResult.ErrorResult -> r.error
            is ApiResult.ValueResult -> null
        }
    }

    /** Download the cloud dictionary snapshot as (words, pairs). */
    suspend fun getDictionary(token: String): ApiResult<Pair<List<UserWord>, List<Correction>>> =
        when (val r = sendRequest("/v1/dictionary", "GET", null, token, 30_000)) {
            is ApiResult.ErrorResult -> r
            is ApiResult.ValueResult -> runCatching {
                val root = r.value
                // A missing words or pairs array is treated as empty, so a blank 2xx body yields
                // two empty lists rather than an error.
                val words = root.optJSONArray("words") ?: JSONArray()
                val pairs = root.optJSONArray("pairs") ?: JSONArray()
                // One item that lacks count, key_seq or word (or a pair key) throws and fails the
                // whole download as bad_response; no partial list is returned. A missing last_used
                // becomes 0 through optLong.
                ApiResult.ValueResult(Pair(
                    (0 until words.length()).map { index -> words.getJSONObject(index) }
                        .map { item ->
                            UserWord(
                                item.getInt("count"),
                                item.optLong("last_used"),
                                item.getString("key_seq"),
                                item.getString("word"),
                            )
                        },
                    (0 until pairs.length()).map { index -> pairs.getJSONObject(index) }
                        .map { item ->
                            Correction(
                                item.getInt("count"),
                                item.getString("context_pinyin"),
                                item.getString("wrong"),
                                item.getString("right"),
                            )
                        },
                ))
            }.getOrElse {
                ApiResult.ErrorResult(DeviceListException(
                    "bad_response",
                    "服务器的回复看不懂，稍后再试。",
                ))
            }
        }

    /** Delete all cloud dictionary words/pairs for the signed-in account. */
    suspend fun deleteDictionary(token: String): DeviceListException? =
        when (val r = sendRequest("/v1/dictionary", "DELETE", null, token, 8_000)) {
            is ApiResult.ErrorResult -> r.error
            is ApiResult.ValueResult -> null
        }

    /**
     * Deactivate one of the user's devices remotely (needs a session token).
     * Returns the refreshed device list.
     */
    suspend fun revokeDevice(token: String, deviceId: String): ApiResult<List<ChatSettings>> {
        // On success the server's refreshed device list is parsed from the response. A response
        // with no devices array goes to parseDeviceList as null.
        val body = JSONObject().put("device_id", deviceId)
        return when (val r = sendRequest("/v1/devices/revoke", "POST", body, token, 8_000)) {
            is ApiResult.ErrorResult -> r

            is ApiResult.ValueResult ->
                ApiResult.ValueResult(parseDeviceList(r.value.optJSONArray("devices")) as List<ChatSettings>)
        }
    }

    /**
     * Sends [method] to [path] with an optional JSON [body] and [token] on the IO dispatcher.
     * Network failures become `offline`; a non-2xx response carries the server's error
     * envelope, or `http_<status>` if that can't be read; an unreadable 2xx body becomes
     * `bad_response`. Cancellation propagates.
     */
    suspend fun sendRequest(
        path: String,
        method: String,
        body: JSONObject?,
        token: String?,
        timeoutMs: Int,
    ): ApiResult<JSONObject> {
        // The CancellationException catch must stay ahead of the generic Exception catch.
        // Otherwise coroutine cancellation would be swallowed and reported as offline.
        val result: IndexedString = try {
            withContext(Dispatchers.IO) {
                // The request runs inside withContext, so the calling coroutine suspends while the
                // blocking I/O runs off the main thread.
                JsonRequest(
                    url = baseUrl.trimEnd() + path,
                    method = method,
                    timeoutMs = timeoutMs,
                    bearer = token,
                    body = body?.toString(),
                ).send(this)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any exception thrown while sending is reported as offline, whether it came from
            // connecting, a timeout or reading.
            return ApiResult.ErrorResult(DeviceListException(
                "offline",
                "连不上服务器，检查一下网络再试。",
            ))
        }
        val (status, raw) = result
        // The server error envelope is expected as {"error": {"code", "message", "devices"}}. For
        // a 409 whose envelope has code but no message, getString throws and the fallback is used,
        // giving code http_409.
        if (status !in 200..299) {
            return ApiResult.ErrorResult(runCatching {
                val error = JSONObject(raw).getJSONObject("error")
                DeviceListException(
                    optNullableString(error, "code") ?: "http_$status",
                    error.getString("message"),
                    parseDeviceList(error.optJSONArray("devices")),
                )
            }
                .getOrElse {
                    // For example, a 503 with an HTML body fails JSONObject parsing and becomes
                    // http_503 with a generic message that includes the status.
                    DeviceListException("http_$status", "服务器出错了（$status），稍后再试。")
                })
        }
        // A blank 2xx body counts as success with an empty object, so calls such as
        // deleteDictionary succeed on an empty reply.
        if (raw.isBlank()) return ApiResult.ValueResult(JSONObject())
        // A non-blank 2xx body that is not a JSON object fails here and comes back as
        // bad_response.
        return runCatching { ApiResult.ValueResult(JSONObject(raw)) }
            .getOrElse {
                ApiResult.ErrorResult(DeviceListException(
                    "bad_response",
                    "服务器的回复看不懂，稍后再试。",
                ))
            }
    }

}
