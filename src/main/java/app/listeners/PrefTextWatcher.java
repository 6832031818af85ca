/*
 * Mirrors one edit field into the settings activity's inputValues map under a fixed key,
 * overwriting the previous value after every change; nothing here writes preferences.
 */
package app.listeners;

public final class PrefTextWatcher implements android.text.TextWatcher {
    public final com.telrira.typofree.ui.SettingsActivity
            activity;
    public final String key;

    public PrefTextWatcher(
            com.telrira.typofree.ui.SettingsActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void afterTextChanged(android.text.Editable editable) {
        java.util.Map inputValues = activity.inputValues;
        // A null editable or text is stored as an empty string, so the key never maps to null.
        String value = "";
        if (editable != null) {
            String s = editable.toString();
            if (s != null) value = s;
        }
        inputValues.put(key, value);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
