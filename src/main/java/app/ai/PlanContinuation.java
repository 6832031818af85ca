package app.ai;

/**
 * Keeps sendRequest's ApiClient while suspended; f re-enters sendRequest with this object to
 * resume it.
 */
public final class PlanContinuation extends l.c_2 {
    public ApiClient L$0;
    public Object result;
    public final ApiClient this$0;
    public int label;

    public PlanContinuation(ApiClient apiClient, l.c_2 completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequest(null, null, null, null, 0, this);
    }
}
