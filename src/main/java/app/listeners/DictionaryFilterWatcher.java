/*
 * Feeds every edit of the search box into the dictionary's query and redraws the word list and
 * bottom bar, so filtering follows each keystroke; the before and on-change callbacks are left
 * empty.
 */
package app.listeners;

/** 词典页工具栏搜索框的输入监听。 */
public final class DictionaryFilterWatcher implements android.text.TextWatcher {
    public final com.telrira.typofree.ui.DictionaryActivity
            activity;

    public DictionaryFilterWatcher(
            com.telrira.typofree.ui.DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(android.text.Editable editable) {
        // A null editable or text leaves query as an empty string, never null.
        String value = "";
        if (editable != null) {
            String str = editable.toString();
            if (str != null) value = str;
        }
        activity.query = value;
        activity.renderWordList();
        activity.renderBottomBar();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
