/*
 * Callbacks that push values into a MicButtonView, with the kind fixed at construction: kind 0
 * applies a strip mode, any other kind records a Float level and redraws.
 */
package app.ime.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ValueSetter implements Function1 {
    public final int kind;
    public final MicButtonView view;

    public ValueSetter(MicButtonView micButtonView, int i) {
        this.kind = i;
        this.view = micButtonView;
    }

    @Override
    public final Object invoke(Object obj) {
        MicButtonView micButtonView = this.view;
        switch (this.kind) {
            case 0:
                StripMode mode = (StripMode) obj;
                micButtonView.setMode(mode);
                return Unit.INSTANCE;
            default:
                // A payload that is not a Float throws ClassCastException.
                float f = ((Float) obj).floatValue();
                micButtonView.level = f;
                // Ring buffer of recent levels.
                int i3 = micButtonView.levelIndex;
                float[] levels = micButtonView.levels;
                levels[i3] = f;
                // The newest level overwrites the oldest slot; for example with 8 slots and
                // levelIndex 7 it writes slot 7 and wraps the index to 0.
                micButtonView.levelIndex = (i3 + 1) % levels.length;
                // Requests a redraw so the updated level history is drawn.
                micButtonView.invalidate();
                return Unit.INSTANCE;
        }
    }
}
