/*
 * Suspension frame for DictSync.deleteEntries. It keeps the item collection, the delivered result
 * and the resume label between suspensions, and re-enters deleteEntries when resumed.
 */
package app.draw;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Collection;

public final class CollectionStep extends ContinuationImpl {
    public Collection items;
    public Object result;
    public int label;
    public final DictSync owner;

    public CollectionStep(DictSync owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resumption of this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.deleteEntries(null, this);
    }
}
