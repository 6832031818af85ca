/*
 * A long press on a word row outside selection mode turns selection on with that word already
 * selected and rebuilds the content; in selection mode it changes nothing. Returning true consumes
 * the press in both cases, so no click follows.
 */
package app.listeners;

public final class WordLongClickListener implements android.view.View.OnLongClickListener {
    public final com.telrira.typofree.ui.DictionaryActivity activity;
    public final app.ime.LearnedWord entry;

    public WordLongClickListener(com.telrira.typofree.ui.DictionaryActivity activity, app.ime.LearnedWord entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final boolean onLongClick(android.view.View view) {
        if (!activity.selecting) {
            activity.selecting = true;
            activity.selected.add(entry.toTabbedString());
            activity.rebuildContent();
        }
        return true;
    }
}
