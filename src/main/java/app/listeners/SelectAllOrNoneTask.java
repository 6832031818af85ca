/*
 * Either empties the dictionary selection or adds every word of the current filtered view to it,
 * then redraws the list and bottom bar.
 */
package app.listeners;

/** 编辑模式下「清空选择 / 全选当前」的待办。 */
public final class SelectAllOrNoneTask implements kotlin.jvm.functions.Function0 {
    public final boolean clearAll;
    public final com.telrira.typofree.ui.DictionaryActivity
            activity;

    public SelectAllOrNoneTask(
            boolean clearAll,
            com.telrira.typofree.ui.DictionaryActivity activity) {
        this.clearAll = clearAll;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        if (clearAll) {
            activity.selected.clear();
        } else {
            int zero = com.telrira.typofree.ui.DictionaryActivity.ZERO;
            // Select-all adds to the existing set, so words chosen earlier but now filtered out
            // stay selected, and keys already present are not duplicated.
            java.util.ArrayList filtered = activity.filterWords();
            for (app.ime.LearnedWord w : (Iterable<? extends app.ime.LearnedWord>) filtered) {
                activity.selected.add(w.toTabbedString());
            }
        }
        activity.renderWordList();
        activity.renderBottomBar();
        return kotlin.Unit.INSTANCE;
    }
}
