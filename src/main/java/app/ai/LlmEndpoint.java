/*
 * Holds an LLM endpoint's base URL, model, API key and enabled flag, and derives the chat
 * completions URL from the base URL.
 */
package app.ai;

import app.draw.TextUtilsKt;
import java.net.URI;

public final class LlmEndpoint {
    public final String apiKey;
    public final String baseUrl;
    public final boolean enabled;
    public final String model;

    public LlmEndpoint(String baseURL, String model, String apiKey, boolean enabled) {
        this.baseUrl = baseURL;
        this.model = model;
        this.apiKey = apiKey;
        this.enabled = enabled;
    }

    // Turns the base URL into its chat completions endpoint; null when it is not a usable http(s) URL.
    public final String chatCompletionsUrl() {
        String trimmed = kotlin.text.StringsKt.trim(this.baseUrl).toString();
        String url = kotlin.text.StringsKt.trimEnd(trimmed, '/');
        // A blank base URL has no endpoint.
        if (url.length() == 0) {
            return null;
        }
        Object parsed;
        // A URI syntax error is caught and turned into null instead of propagating.
        try {
            URI uri = new URI(url);
            parsed = uri;
        } catch (Throwable e) {
            parsed = kotlin.ResultKt.createFailure(e);
        }
        if (parsed instanceof kotlin.Result.Failure) {
            parsed = null;
        }
        URI parsedUri = (URI) parsed;
        if (parsedUri == null) {
            return null;
        }
        // A URL without a scheme has a null scheme, which fails this check.
        if (!kotlin.collections.SetsKt.setOf(new String[]{"http", "https"}).contains(parsedUri.getScheme())) {
            return null;
        }
        String host = parsedUri.getHost();
        if (host == null || host.length() == 0) {
            return null;
        }
        String path = parsedUri.getPath();
        if (path == null) {
            path = "";
        }
        if (kotlin.text.StringsKt.endsWith(url, "/chat/completions", false)) {
            // strip the 17-character "/chat/completions" suffix
            url = kotlin.text.StringsKt.dropLast(url, 17);
        } else if (path.length() == 0) {
            url = url + "/v1";
        }
        return url + "/chat/completions";
    }
}
