/*
 * Holds the suspended state of DictSync.saveIfChanged: its fields keep that method's locals and
 * progress between suspensions, and resuming re-enters the method with null arguments and this
 * object.
 */
package app.draw;

import app.ime.LearnedWord;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigFetchContinuation extends ContinuationImpl {
    public DictSync receiver;
    public LearnedWord word;
    public String first;
    public boolean flag;
    public Object result;
    public int label;
    public final /* synthetic */ DictSync outer;
    public String second;

    public ConfigFetchContinuation(DictSync dictSync, ContinuationImpl continuation) {
        super(continuation);
        this.outer = dictSync;
    }

    @Override // suspending.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the call as a resume; the low bits still hold the step.
        label |= Integer.MIN_VALUE;
        return outer.saveIfChanged(null, null, null, this);
    }
}
