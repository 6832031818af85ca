/*
 * Resumes ApiClient.deleteDictionary after a suspension: invokeSuspend keeps the resume value in
 * result and calls deleteDictionary again, passing a null argument and this object as the
 * continuation.
 */
package app.ai;

public final class DeleteDictionaryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final ApiClient this$0;
    public int label;

    public DeleteDictionaryContinuation(ApiClient apiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.deleteDictionary(null, this);
    }
}
