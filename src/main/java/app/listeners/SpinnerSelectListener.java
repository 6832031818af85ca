/*
 * Reports a spinner choice to a callback as the first String of the chosen Pair, skipping the
 * value that was current when the listener was made.
 */
package app.listeners;

public final class SpinnerSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final String current;
    public final java.util.ArrayList options;
    public final kotlin.jvm.functions.Function1 onSelected;

    public SpinnerSelectListener(java.util.ArrayList options, String current, kotlin.jvm.functions.Function1 onSelected) {
        this.options = options;
        this.current = current;
        this.onSelected = onSelected;
    }

    @Override
    public final void onItemSelected(android.widget.AdapterView adapterView, android.view.View view, int i, long j) {
        String str = (String) ((kotlin.Pair) options.get(i)).getFirst();
        // A Spinner reports its preselected item once laid out; comparing with current keeps that
        // from firing the callback.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(str, current)) {
            onSelected.invoke(str);
        }
    }

    @Override
    public final void onNothingSelected(android.widget.AdapterView parent) {}
}
