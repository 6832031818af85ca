package app.ai;

import java.util.List;

/**
 * Carries testConnection's locals across a suspension, including a long and a list; invokeSuspend re-enters
 * it with this object.
 */
public final class SubscriptionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long J$0;
    public ChatRequester L$0;
    public Object L$1;
    public String L$2;
    public String L$3;
    public List L$4;
    public Object result;
    public final ChatRequester this$0;
    public int label;

    public SubscriptionContinuation(ChatRequester symbolView, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = symbolView;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.testConnection(null, this);
    }
}
