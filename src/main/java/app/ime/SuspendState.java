/*
 * Keeps lookupCorrection's engine, snapshot and result between suspensions; label records the
 * point to resume from.
 */
package app.ime;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of {@link ImeEngine}'s suspending lookupCorrection call. */
public final class SuspendState extends ContinuationImpl {
    public final ImeEngine engine;
    public ImeEngine savedEngine;
    public Snapshot flow;
    public Object result;
    public int label;

    public SuspendState(ImeEngine engine, ContinuationImpl completion) {
        super(completion);
        this.engine = engine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit is set before calling lookupCorrection with this object, which hands result
        // back through this state.
        this.label |= Integer.MIN_VALUE;
        return engine.lookupCorrection(null, this);
    }
}
