/*
 * Suspension frame for DictSync.fetchWords that holds the resume label and the result. Resuming it
 * sets the label's sign bit and re-enters fetchWords with itself.
 */
package app.draw;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessStep extends ContinuationImpl {
    public Object result;
    public int label;
    public final DictSync owner;

    public ProcessStep(DictSync owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchWords(this);
    }
}
