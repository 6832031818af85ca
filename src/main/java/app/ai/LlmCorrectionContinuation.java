/*
 * Resumes TypoCorrector.requestLlmCorrection after a suspension: invokeSuspend keeps the resume
 * value in result, then calls the static requestLlmCorrection with the stored corrector, two null
 * arguments and this continuation.
 */
package app.ai;

import app.ime.TypoCorrector;

public final class LlmCorrectionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final TypoCorrector this$0;
    public int label;

    public LlmCorrectionContinuation(TypoCorrector typoCorrector, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = typoCorrector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return TypoCorrector.requestLlmCorrection(this.this$0, null, null, this);
    }
}
