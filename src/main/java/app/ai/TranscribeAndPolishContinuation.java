package app.ai;

import app.ime.TypoCorrector;

/**
 * Holds transcribeAndPolish's corrector, Function0 value and string so the call can resume after
 * suspending.
 */
public final class TranscribeAndPolishContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TypoCorrector L$0;
    public kotlin.jvm.functions.Function0 L$1;
    public String L$2;
    public Object result;
    public final TypoCorrector this$0;
    public int label;

    public TranscribeAndPolishContinuation(TypoCorrector typoCorrector, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = typoCorrector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.transcribeAndPolish(null, null, null, null, this);
    }
}
