/*
 * Forwards a view click to a stored no-argument callback; all three branches invoke the task once
 * and discard its result, so kind does not change what a click does.
 */
package app.listeners;

public final class DelegatingClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 task;

    /**
     * Takes the task first and the kind last, the reverse of CheckedChangeListener's order.
     */
    public DelegatingClickListener(kotlin.jvm.functions.Function0 task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0:
                {
                    int zero = com.telrira.typofree.ui.DictionaryActivity.ZERO;
                    task.invoke();
                    return;
                }
            case 1:
                {
                    int zero = com.telrira.typofree.ui.DictionaryActivity.ZERO;
                    task.invoke();
                    return;
                }
            default:
                {
                    java.util.List plans = com.telrira.typofree.ui.SettingsActivity.plans;
                    task.invoke();
                    return;
                }
        }
    }
}
