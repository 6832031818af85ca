/*
 * Resumes TypoCorrector.transcribeAudio after a suspension: invokeSuspend stores the resume value
 * in result, then calls the static transcribeAudio with the stored corrector, three null arguments
 * and this continuation.
 */
package app.ai;

import app.ime.TypoCorrector;

public final class TranscribeAudioContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final TypoCorrector this$0;
    public int label;

    public TranscribeAudioContinuation(TypoCorrector typoCorrector, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = typoCorrector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return TypoCorrector.transcribeAudio(this.this$0, null, null, null, this);
    }
}
