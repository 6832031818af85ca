package app.ai;

/**
 * Same four fields as LlmEndpoint, but with no URL checking or endpoint building.
 */
public final class ChatSettings {
    public final String apiKey;
    public final String baseUrl;
    public final boolean enabled;
    public final String model;

    public ChatSettings(String baseUrl, String model, String apiKey, boolean enabled) {
        this.baseUrl = baseUrl;
        this.model = model;
        this.apiKey = apiKey;
        this.enabled = enabled;
    }
}
