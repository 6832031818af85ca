/*
 * A Function0 action for a word key of the candidate strip: when run, it adds its offset to the
 * model's pageCount and passes that index to the TypoFreeIME session's selectCandidate.
 */
package app.ime.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.ime.CandidateBarModel;
import app.ime.CompositionController;

import com.telrira.typofree.ime.TypoFreeIME;

/**
 * The candidate index is pageCount() plus offset, so 3 and 2 select candidate 5. Nothing is
 * selected without a listener or session.
 */
public final class WordSelectTask implements Function0 {
    public final CandidateBarModel model;
    public final int offset;
    public final StripView owner;

    public WordSelectTask(StripView stripView, CandidateBarModel candidateBarModel, int i) {
        this.owner = stripView;
        this.model = candidateBarModel;
        this.offset = i;
    }

    @Override
    public final Object invoke() {
        ImeActionDispatcher listener = this.owner.listener;
        if (listener != null) {
            // pageCount is read when the task runs, not when it was built, so the index follows
            // the model's current state.
            int index = this.model.pageCount() + this.offset;
            CompositionController session = ((TypoFreeIME) listener).session;
            if (session != null) {
                session.selectCandidate(index);
            }
        }
        // Function0 must return an Object, so Unit.INSTANCE stands for no value.
        return Unit.INSTANCE;
    }
}
