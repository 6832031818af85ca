/*
 * Suspension frame for DictSync.deleteEntry that also keeps the learned word being handled.
 * Resuming it sets the label's sign bit and calls deleteEntry again with this frame.
 */
package app.draw;

import app.ime.LearnedWord;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ItemStep extends ContinuationImpl {
    public LearnedWord word;
    public Object result;
    public int label;
    public final DictSync owner;

    public ItemStep(DictSync owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteEntry(null, this);
    }
}
