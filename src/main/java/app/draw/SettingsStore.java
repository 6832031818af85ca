/*
 * Reads and writes the app's settings in the private "typofree" SharedPreferences file. Plain
 * values such as backend, license key, subscription flag and active ids have defaults for unset
 * keys, while backend profiles and polish styles are stored as JSON arrays and parsed again on
 * every read, with fallbacks when parsing fails. The active profile and style are resolved each
 * time by matching a stored id against those lists, so a saved list and a saved id can disagree;
 * the getters absorb that by falling back. All writes use apply().
 */
package app.draw;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import app.ime.PolishShot;
import app.ime.PolishStyle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.ranges.IntRange;
import kotlin.collections.IntIterator;
import kotlin.Result.Failure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsStore {
    public final Context appContext;
    public final SharedPreferences prefs;

    public SettingsStore(ContextWrapper wrapper) {
        Context applicationContext = wrapper.getApplicationContext();
        this.appContext = applicationContext;
        // Mode 0 is Context.MODE_PRIVATE, and the application context keeps the store from holding
        // on to an activity.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("typofree", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    /** The "typofree" preferences themselves, as the settings screen reads them. */
    public final SharedPreferences getPreferences() {
        return prefs;
    }

    /** The same preferences, under the name the settings tasks use. */
    public final SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Returns the profile whose id equals active_profile (null read as empty), else the first
     * profile, else null when there are none. Example: ids [a, b] with active_profile b gives b;
     * with x or unset gives a.
     */
    public final BackendProfile activeProfile() {
        Object obj;
        List profiles = profiles();
        Iterator it = profiles.iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                String activeId = prefs.getString("active_profile", "");
                if (Intrinsics.areEqual(((BackendProfile) obj).id, activeId != null ? activeId : "")) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        BackendProfile backendProfile = (BackendProfile) obj;
        return backendProfile == null ? (BackendProfile) CollectionsKt.firstOrNull(profiles) : backendProfile;
    }

    public final String backend() {
        // An unset key reads as "cloud".
        String string = prefs.getString("backend", "cloud");
        return string == null ? "cloud" : string;
    }

    public final String licenseKey() {
        String string = prefs.getString("license_key", "");
        return string == null ? "" : string;
    }

    /**
     * Parses polish_styles as a JSON array of style objects; an unset key, malformed JSON, an
     * entry that fails to parse, or an empty array all give PolishStyle.PRESETS instead.
     */
    public final List<PolishStyle> polishStyles() {
        Object failure;
        String string = prefs.getString("polish_styles", null);
        if (string == null) {
            return PolishStyle.PRESETS;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            IntRange indices = RangesKt.until(0, jSONArray.length());
            // IntRange is not a Collection, so the initial capacity is the default 10 whatever the
            // array length; the list still grows as needed.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
            failure = arrayList;
            Iterator it = indices.iterator();
            while (((IntIterator) it).hasNext()) {
                int nextInt = ((IntIterator) it).nextInt();
                JSONObject jSONObject = jSONArray.getJSONObject(nextInt);
                Intrinsics.checkNotNullExpressionValue(jSONObject, "getJSONObject(...)");
                arrayList.add(TextUtilsKt.parseStyleConfig(jSONObject));
            }
        } catch (Throwable th) {
            failure = TextUtilsKt.wrapFailure(th);
        }
        // One bad entry discards the whole parsed list here, and the null then turns into PRESETS
        // below.
        if (failure instanceof Failure) {
            failure = null;
        }
        List list = (List) failure;
        if (list != null) {
            return list.isEmpty() ? PolishStyle.PRESETS : list;
        }
        return PolishStyle.PRESETS;
    }

    /**
     * Parses profiles as a JSON array; when that key is unset it falls back to the custom_base,
     * custom_model and custom_key keys. Unlike polishStyles, a parse failure yields an empty list
     * rather than a default set.
     */
    public final List<BackendProfile> profiles() {
        Object failure;
        String string = prefs.getString("profiles", null);
        List emptyList = CollectionsKt.emptyList();
        if (string == null) {
            String string2 = prefs.getString("custom_base", "");
            if (string2 == null) {
                string2 = "";
            }
            // Only both empty returns nothing; either one set is enough, so an empty base with a
            // model set still yields the profile with an empty base.
            if (string2.length() == 0) {
                String string3 = prefs.getString("custom_model", "");
                if (string3 == null) {
                    string3 = "";
                }
                if (string3.length() == 0) {
                    return emptyList;
                }
            }
            // Older settings kept a single custom endpoint; expose it as one profile.
            String string4 = prefs.getString("custom_base", "");
            if (string4 == null) {
                string4 = "";
            }
            String string5 = prefs.getString("custom_model", "");
            if (string5 == null) {
                string5 = "";
            }
            String string6 = prefs.getString("custom_key", "");
            return CollectionsKt.listOf(new BackendProfile("legacy", "自定义", string4, string5, string6 == null ? "" : string6));
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            IntRange indices = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
            failure = arrayList;
            Iterator it = indices.iterator();
            while (((IntIterator) it).hasNext()) {
                JSONObject jSONObject = jSONArray.getJSONObject(((IntIterator) it).nextInt());
                Intrinsics.checkNotNullExpressionValue(jSONObject, "getJSONObject(...)");
                arrayList.add(TextUtilsKt.parseProfile(jSONObject));
            }
        } catch (Throwable th) {
            failure = TextUtilsKt.wrapFailure(th);
        }
        // A single malformed entry makes the whole result the empty list.
        return (List) (failure instanceof Failure ? emptyList : failure);
    }

    /**
     * Matches polish_style, default "professional", against style ids; with no match it returns
     * the last style, not the first as activeProfile does. CollectionsKt.last throws on an empty
     * list, and polishStyles swaps any empty parsed list for PRESETS.
     */
    public final PolishStyle activePolishStyle() {
        Object obj;
        List polishStyles = polishStyles();
        Iterator it = polishStyles.iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                String activeId = prefs.getString("polish_style", "professional");
                if (Intrinsics.areEqual(((PolishStyle) obj).id, activeId != null ? activeId : "professional")) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        PolishStyle polishStyle = (PolishStyle) obj;
        return polishStyle == null ? (PolishStyle) CollectionsKt.last(polishStyles) : polishStyle;
    }

    public final boolean isSubscriptionActive() {
        return prefs.getBoolean("sub_active", false);
    }

    public final boolean hasLicenseKey() {
        // True for any non-empty stored key; its content is not checked here.
        return licenseKey().length() > 0;
    }

    public final void setActiveProfile(String str) {
        Intrinsics.checkNotNullParameter(str, "v");
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        prefs.edit().putString("active_profile", str).apply();
    }

    /**
     * Replaces the whole polish_styles array in one write, storing each style's id, name, prompt,
     * user and assistant shot pairs, length settings and preset flag.
     */
    public final void savePolishStyles(ArrayList arrayList) {
        try {
            SharedPreferences.Editor edit = prefs.edit();
            JSONArray jSONArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                PolishStyle polishStyle = (PolishStyle) it.next();
                // getClass() makes a null element fail with NullPointerException, which the catch
                // rethrows.
                polishStyle.getClass();
                JSONObject put = new JSONObject().put("id", polishStyle.id).put("name", polishStyle.name).put("systemPrompt", polishStyle.systemPrompt);
                JSONArray jSONArray2 = new JSONArray();
                Iterator it2 = ((List) polishStyle.shots).iterator();
                while (it2.hasNext()) {
                    PolishShot polishShot = (PolishShot) it2.next();
                    jSONArray2.put(new JSONObject().put("user", polishShot.user).put("assistant", polishShot.assistant));
                }
                JSONObject put2 = put.put("shots", jSONArray2).put("lengthMaxFactor", polishStyle.lengthMaxFactor).put("lengthSlack", polishStyle.lengthSlack).put("isPreset", polishStyle.isPreset);
                Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
                jSONArray.put(put2);
            }
            edit.putString("polish_styles", jSONArray.toString()).apply();
        } catch (Throwable th) {
            // Any failure, a checked JSONException included, is rethrown as is, and nothing is
            // stored because putString and apply come only after the loop.
            throw sneakyThrow(th);
        }
    }

    /**
     * Replaces the stored profiles array; baseUrl is stored under "base" and apiKey under "key",
     * the names profiles() reads back through parseProfile.
     */
    public final void saveProfiles(ArrayList arrayList) {
        try {
            SharedPreferences.Editor edit = prefs.edit();
            JSONArray jSONArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                BackendProfile backendProfile = (BackendProfile) it.next();
                backendProfile.getClass();
                JSONObject put = new JSONObject().put("id", backendProfile.id).put("name", backendProfile.name).put("base", backendProfile.baseUrl).put("model", backendProfile.model).put("key", backendProfile.apiKey);
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                jSONArray.put(put);
            }
            edit.putString("profiles", jSONArray.toString()).apply();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void setPolishStyle(String str) {
        Intrinsics.checkNotNullParameter(str, "v");
        prefs.edit().putString("polish_style", str).apply();
    }

    /**
     * The profile the settings form shows: activeProfile(), or null when there is no profile or
     * when the active choice was emptied (a deleted profile leaves it so). An unset
     * "active_profile" still falls back to the first profile, as activeProfile does.
     */
    public final BackendProfile currentProfile() {
        // The null default separates an unset key, which falls through to activeProfile, from one
        // stored as empty, which returns null.
        if (profiles().isEmpty() || "".equals(prefs.getString("active_profile", null))) {
            return null;
        }
        return activeProfile();
    }

    /** The AI backend as the settings screen names it; the same value as backend(). */
    public final String engine() {
        return backend();
    }

    /** Stores the AI backend ("cloud", "custom" or "off") that backend() reads. */
    public final void setEngine(String v) {
        Intrinsics.checkNotNullParameter(v, "v");
        prefs.edit().putString("backend", v).apply();
    }

    /** Chooses the profile the settings form shows. */
    public final void selectProfile(String id) {
        setActiveProfile(id);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(th), so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
