package app.ai;

import app.ime.Context2;

/**
 * Keeps pickCandidate's Context2 across a suspension; invokeSuspend hands this object back so the call resumes
 * there.
 */
public final class PickCandidateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Context2 L$0;
    public Object result;
    public final PinyinAiClient this$0;
    public int label;

    public PickCandidateContinuation(PinyinAiClient pinyinAiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = pinyinAiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.pickCandidate(null, this);
    }
}
