package app.listeners;

public final class SpinnerSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final String current;
    public final java.util.ArrayList options;
    public final q.l_2 onSelected;

    public SpinnerSelectListener(java.util.ArrayList options, String current, q.l_2 onSelected) {
        this.options = options;
        this.current = current;
        this.onSelected = onSelected;
    }

    @Override
    public final void onItemSelected(android.widget.AdapterView adapterView, android.view.View view, int i, long j) {
        // options holds pairs whose first value is the stored string, and position i indexes them
        // directly.
        String str = (String) ((f.b_2) options.get(i)).a;
        // Re-picking the current value does not call onSelected, and neither does the Spinner's
        // initial selection callback when it lands on current.
        if (!r.f_2.a(str, current)) {
            onSelected.b(str);
        }
    }

    @Override
    public final void onNothingSelected(android.widget.AdapterView parent) {}
}
