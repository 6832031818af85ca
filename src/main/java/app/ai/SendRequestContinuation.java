package app.ai;

/**
 * Keeps sendRequest's ApiClient while suspended; invokeSuspend re-enters sendRequest with this object to
 * resume it.
 */
public final class SendRequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ApiClient L$0;
    public Object result;
    public final ApiClient this$0;
    public int label;

    public SendRequestContinuation(ApiClient apiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequest(null, null, null, null, 0, this);
    }
}
