/*
 * Resumes ApiClient.verifyLogin after a suspension: invokeSuspend stores the resume value in
 * result and calls verifyLogin again with five null arguments and this object as the continuation.
 */
package app.ai;

import org.json.JSONException;

public final class ParseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * An ApiClient slot that invokeSuspend leaves as it is.
     */
    public ApiClient L$0;
    public Object result;
    public final ApiClient this$0;
    public int label;

    public ParseContinuation(ApiClient apiClient, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.verifyLogin(null, null, null, null, null, this);
    }
}
