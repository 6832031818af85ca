package app.ai;

import java.util.List;

/**
 * Carries loadSubscription's locals across a suspension, including a long and a list; f re-enters
 * it with this object.
 */
public final class SubscriptionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long J$0;
    public SymbolView L$0;
    public Object L$1;
    public String L$2;
    public String L$3;
    public List L$4;
    public Object result;
    public final SymbolView this$0;
    public int label;

    public SubscriptionContinuation(SymbolView symbolView, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = symbolView;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadSubscription(null, this);
    }
}
