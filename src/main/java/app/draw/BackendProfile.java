/*
 * Holds one backend's connection settings (id, display name, base URL, model and API key) as an
 * immutable value, with equality, hashing and a string form all built field by field over those
 * same five fields.
 */
package app.draw;

import kotlin.jvm.internal.Intrinsics;

public final class BackendProfile {
    public final String apiKey;
    public final String baseUrl;
    public final String id;
    public final String model;
    public final String name;

    /**
     * Every argument except id is checked first and a null throws before any field is set, so
     * after construction only id can be null.
     */
    public BackendProfile(String id, String name, String baseUrl, String model, String apiKey) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(baseUrl, "baseURL");
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        this.id = id;
        this.name = name;
        this.baseUrl = baseUrl;
        this.model = model;
        this.apiKey = apiKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BackendProfile)) {
            return false;
        }
        BackendProfile backendProfile = (BackendProfile) other;
        // Equal only when all five fields match; areEqual handles the nullable id, so two profiles
        // with null ids still compare equal if the rest match.
        return Intrinsics.areEqual(this.id, backendProfile.id) && Intrinsics.areEqual(this.name, backendProfile.name) && Intrinsics.areEqual(this.baseUrl, backendProfile.baseUrl) && Intrinsics.areEqual(this.model, backendProfile.model) && Intrinsics.areEqual(this.apiKey, backendProfile.apiKey);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with the usual 31 multiplier in the order id, name, baseUrl, model,
        // apiKey; a null id counts as 0. It must stay consistent with equals.
        return this.apiKey.hashCode() + ((this.model.hashCode() + ((this.baseUrl.hashCode() + ((this.name.hashCode() + ((this.id == null ? 0 : this.id.hashCode()) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints every field value as stored, with a null id shown as null and the base URL
        // labelled baseURL.
        return "BackendProfile(id=" + this.id + ", name=" + this.name + ", baseURL=" + this.baseUrl + ", model=" + this.model + ", apiKey=" + this.apiKey + ")";
    }
}
