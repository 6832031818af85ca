/*
 * Performs dictionary-screen actions on the activity's shared state: the full word list, the set
 * of selected keys and the selecting flag. Selection is stored as toTabbedString keys, so batch
 * delete maps them back to LearnedWord objects before asking for confirmation, and the mode
 * branches change state before calling rebuildContent so the redrawn screen matches it.
 */
package app.listeners;

/** 词典页几个按钮共用的待办：kind 决定动作。 */
public final class DictionaryActionTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final com.telrira.typofree.ui.DictionaryActivity
            activity;

    public DictionaryActionTask(
            com.telrira.typofree.ui.DictionaryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        com.telrira.typofree.ui.DictionaryActivity a = activity;
        switch (kind) {
            case 0: /* confirmBatchDelete */
                {
                    java.util.List selectedWords = new java.util.ArrayList();
                    // Scans all of words, not the filtered view, so selected words currently
                    // hidden by the filter or search still count and are deleted.
                    java.util.Iterator it = ((Iterable) a.words).iterator();
                    while (it.hasNext()) {
                        Object element = it.next();
                        if (a.selected.contains(((app.ime.LearnedWord) element).toTabbedString())) {
                            selectedWords.add(element);
                        }
                    }
                    // With nothing selected no dialog appears; the task still returns Unit.
                    if (!selectedWords.isEmpty()) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(a);
                        builder.setTitle("删除 " + selectedWords.size() + " 个词？");
                        builder.setMessage("删除后 TypoFree 不再优先推荐它们；之后常用的话还会重新学到。");
                        // Kind 1 makes the dialog launch DeleteWordsTask with this list; the
                        // cancel button has no listener and only closes the dialog.
                        builder.setPositiveButton("删除", new DialogChoiceListener(a, selectedWords, 1));
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 1: /* addWord */
                {
                    int zero = com.telrira.typofree.ui.DictionaryActivity.ZERO;
                    // Passing null opens the word dialog with no existing entry.
                    a.showWordDialog(null);
                    return kotlin.Unit.INSTANCE;
                }
            case 2: /* back */
                {
                    int zero = com.telrira.typofree.ui.DictionaryActivity.ZERO;
                    a.finish();
                    return kotlin.Unit.INSTANCE;
                }
            case 3: /* exitSelection */
                {
                    a.selecting = false;
                    // The set is cleared as well as the flag, so re-entering selection mode starts
                    // with nothing selected.
                    a.selected.clear();
                    a.rebuildContent();
                    return kotlin.Unit.INSTANCE;
                }
            default: /* selectMode/manage */
                {
                    a.selecting = true;
                    a.rebuildContent();
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
