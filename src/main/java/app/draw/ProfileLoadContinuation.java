/*
 * Keeps the locals and progress of DictSync.syncDictionary across suspensions; each resume
 * re-enters that method with null arguments and this object, which carries the real state.
 */
package app.draw;

import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProfileLoadContinuation extends ContinuationImpl {
    public Object dictionary;
    public List entries;
    public String key;
    public Object result;
    public Object settings;
    public Object snapshot;
    public int label;
    public final /* synthetic */ DictSync outer;

    public ProfileLoadContinuation(DictSync dictSync, ContinuationImpl continuation) {
        super(continuation);
        this.outer = dictSync;
    }

    @Override // suspending.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resume; label's low bits keep the step.
        label |= Integer.MIN_VALUE;
        return outer.syncDictionary(null, null, this);
    }
}
