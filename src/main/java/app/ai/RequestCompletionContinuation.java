package app.ai;

import java.util.List;

/**
 * Holds requestCompletion's two ints, client, list and strings across a suspension so invokeSuspend can resume
 * it with them.
 */
public final class RequestCompletionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public int I$1;
    public PinyinAiClient L$0;
    public List L$1;
    public String L$2;
    public String L$3;
    public Object result;
    public final PinyinAiClient this$0;
    public int label;

    public RequestCompletionContinuation(PinyinAiClient pinyinAiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = pinyinAiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.requestCompletion(null, 0, 0, this);
    }
}
