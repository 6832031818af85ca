/*
 * A one-argument function over a captured JSONObject. It maps a string key to a Pair of that key
 * and its value, or to null when there is no value. The mode chosen at construction decides which
 * lookup runs.
 */
package app.ai;

import app.draw.TextUtilsKt;
import org.json.JSONObject;

public final class PlanLookup implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final JSONObject $json;

    public PlanLookup(JSONObject json, int mode) {
        this.mode = mode;
        this.$json = json;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        String key = (String) obj;
        JSONObject json = this.$json;
        Object result = null;
        // Mode 0 reads a plan entry's quota_chars; any other mode reads the key's own string
        // value.
        switch (mode) {
            case 0:
                // plan name -> its quota_chars value
                JSONObject planObject = json.optJSONObject(key);
                Number quota = null;
                if (planObject != null) {
                    quota = TextUtilsKt.optNullableInt(planObject, "quota_chars");
                }
                if (quota != null) {
                    result = new kotlin.Pair(key, Integer.valueOf(quota.intValue()));
                }
                return result;
            default:
                // key -> its string value
                kotlin.jvm.internal.Intrinsics.checkNotNull(key);
                String value = TextUtilsKt.optNullableString(json, key);
                // A key without a string value yields null rather than a pair.
                if (value != null) {
                    result = new kotlin.Pair(key, value);
                }
                return result;
        }
    }
}
