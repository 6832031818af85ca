/*
 * Handles taps on dictionary-screen views: kind 0 switches the active filter tab and rebuilds the
 * whole content, while any other kind treats the payload as a word row that toggles its selection
 * in selection mode or opens the word dialog otherwise.
 */
package app.listeners;

public final class DictionaryClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final com.telrira.typofree.ui.DictionaryActivity
            activity;
    public final Object payload;

    public DictionaryClickListener(
            com.telrira.typofree.ui.DictionaryActivity activity,
            Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: /* setFilter */
                {
                    activity.filter = (app.listeners.FilterMode) payload;
                    activity.rebuildContent();
                    return;
                }
            default: /* wordRow */
                {
                    if (activity.selecting) {
                        java.util.Set selected = activity.selected;
                        String tabbedString = ((app.ime.LearnedWord) payload).toTabbedString();
                        // remove returns false when the key is absent, so one call both tests and
                        // deselects, and add runs only for an unselected word.
                        if (!selected.remove(tabbedString)) {
                            selected.add(((app.ime.LearnedWord) payload).toTabbedString());
                        }
                        // Only the list and bottom bar are redrawn, not rebuildContent, since a
                        // toggle changes just the selection state.
                        activity.renderWordList();
                        activity.renderBottomBar();
                    } else {
                        activity.showWordDialog((app.ime.LearnedWord) payload);
                    }
                    return;
                }
        }
    }
}
