/*
 * Resumes ApiClient.getDictionary: invokeSuspend stores the resume value in result and calls
 * getDictionary again with this object as the continuation.
 */
package app.ai;

public final class GetDictionaryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * An ApiClient slot that invokeSuspend neither reads nor writes.
     */
    public ApiClient L$0;
    public Object result;
    public final ApiClient this$0;
    public int label;

    public GetDictionaryContinuation(ApiClient apiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getDictionary(null, this);
    }
}
