/*
 * A Function0 action for the candidate strip: when run, it reads the strip's listener, treats it
 * as TypoFreeIME and passes the stored index to that IME's session selectCandidate.
 */
package app.ime.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.ime.CompositionController;

import com.telrira.typofree.ime.TypoFreeIME;

/**
 * Selects the candidate whose index is delta. Nothing happens without a listener or session.
 */
public final class SlotSelectTask implements Function0 {
    public final int delta;
    public final StripView owner;

    public SlotSelectTask(StripView stripView, int i) {
        this.owner = stripView;
        this.delta = i;
    }

    @Override
    public final Object invoke() {
        ImeActionDispatcher listener = this.owner.listener;
        if (listener != null) {
            // The cast needs the listener to be a TypoFreeIME; any other ImeActionDispatcher would
            // throw ClassCastException here.
            CompositionController session = ((TypoFreeIME) listener).session;
            if (session != null) {
                session.selectCandidate(this.delta);
            }
        }
        return Unit.INSTANCE;
    }
}
