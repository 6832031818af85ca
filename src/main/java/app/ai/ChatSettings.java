package app.ai;

/**
 * Same four fields as LlmEndpoint, but with no URL checking or endpoint building.
 */
public final class ChatSettings {
    /** For a signed-in device (TextUtilsKt.parseDeviceList): when it was last used, or null. */
    public final String apiKey;
    /** For a signed-in device: its device_id. */
    public final String baseUrl;
    /** For a signed-in device: true for this device. */
    public final boolean enabled;
    /** For a signed-in device: its name. */
    public final String model;

    public ChatSettings(String baseUrl, String model, String apiKey, boolean enabled) {
        this.baseUrl = baseUrl;
        this.model = model;
        this.apiKey = apiKey;
        this.enabled = enabled;
    }
}
