/*
 * Resumes PinyinAiClient.completePinyin after a suspension: invokeSuspend stores the value it was
 * resumed with in result, then calls completePinyin again with a null argument and this object as
 * its continuation.
 */
package app.ai;

public final class CompletePinyinContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final PinyinAiClient this$0;
    public int label;

    public CompletePinyinContinuation(PinyinAiClient pinyinAiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = pinyinAiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.completePinyin(null, this);
    }
}
