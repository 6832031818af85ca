/*
 * Stand-in servers for the hosts the app talks to, on 127.0.0.1 (one HTTP server, routed by path).
 * - A plain stand-in for a language model (POST /v1/chat/completions, OpenAI shape): it understands
 *   nothing; each reply is computed from that request's own messages, in the shape the app checks.
 * - A plain stand-in for the speech service (POST /v1/audio/transcriptions): it recognises nothing;
 *   the transcript is computed from the request (the clip's length).
 * - A plain stand-in for the account, licence, billing and dictionary cloud: sign-in, licence and
 *   billing are not rebuilt. Request-code accepts; verify always refuses (it is the licence server,
 *   and it issues no licence); the account answers unpaid; dictionary and device calls refuse.
 * Run alone: java -cp <test class path> stubs.StandInServer [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the app's host settings, e.g. http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("stand-ins listening at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.endsWith("/chat/completions")) {
                reply(ex, 200, new JSONObject().put("choices", new JSONArray().put(new JSONObject()
                        .put("message", new JSONObject().put("role", "assistant").put("content", chat(new JSONObject(body)))))));
            } else if (path.equals("/v1/audio/transcriptions")) {
                double seconds = new JSONObject(body).optDouble("duration_seconds", 0);
                reply(ex, 200, new JSONObject().put("text", String.format("语音%.1f秒", seconds)));
            } else if (path.equals("/v1/auth/request-code")) {
                reply(ex, 200, new JSONObject());
            } else if (path.equals("/v1/auth/verify")) {
                reply(ex, 403, error("invalid_code", "验证码不对或已过期。"));
            } else if (path.equals("/v1/account") && "GET".equals(method)) {
                reply(ex, 200, new JSONObject().put("email", "").put("subscription", "none")
                        .put("devices", new JSONArray()).put("checkout", new JSONObject()));
            } else if (path.equals("/v1/dictionary") || path.startsWith("/v1/devices")) {
                reply(ex, 403, error("license_unknown", "这个授权码不认识，请重新登录。"));
            } else {
                reply(ex, 404, error("not_found", "没有这个接口。"));
            }
        } catch (JSONException e) {
            send(ex, 400, "{\"error\":{\"code\":\"bad_request\",\"message\":\"请求不是 JSON。\"}}");
        }
    }

    /** The reply to a chat request, computed from its last user message. */
    static String chat(JSONObject request) throws JSONException {
        JSONArray messages = request.getJSONArray("messages");
        String user = "";
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject m = messages.getJSONObject(i);
            if ("user".equals(m.optString("role"))) {
                user = m.optString("content");
                break;
            }
        }
        if (user.endsWith("输出编号:")) {
            // Candidate picker: the number of the first option that the context already holds, else 1.
            String context = line(user, "上文:");
            String[] lines = user.split("\n");
            int n = 0;
            for (String l : lines) {
                if (l.matches("\\d+\\. .+")) {
                    n++;
                    if (context.contains(l.substring(l.indexOf(' ') + 1))) return String.valueOf(n);
                }
            }
            return "1";
        }
        if (user.endsWith("输出:") && user.contains("候选:")) {
            // Typo check: the first candidate as given.
            String candidates = line(user, "候选:");
            int cut = candidates.indexOf(" / ");
            return cut < 0 ? candidates : candidates.substring(0, cut);
        }
        if (user.endsWith("\n改写:") && user.contains("原句:")) {
            // Rewrite: the sentence with its closing full stop toggled.
            String text = user.substring(user.indexOf("原句:") + 3, user.length() - 4);
            return text.endsWith("。") ? text.substring(0, text.length() - 1) : text + "。";
        }
        if (user.endsWith("续写:")) {
            // Continuation: the typed text's first character, unless it would repeat its last one.
            String typed = line(user, "已输入:");
            if (typed.length() > 1 && typed.charAt(0) != typed.charAt(typed.length() - 1)) {
                return typed.substring(0, 1);
            }
            return "。";
        }
        if (user.startsWith("只回复 ")) return user.substring(4).trim();
        // Clean-up of a transcript and anything else: the text as given.
        return user;
    }

    private static String line(String text, String label) {
        int start = text.indexOf(label);
        if (start < 0) return "";
        start += label.length();
        int end = text.indexOf('\n', start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static void reply(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, json.toString());
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
