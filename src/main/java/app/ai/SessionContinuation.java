package app.ai;

/**
 * Keeps getDictionary's client across a suspension so the resumed call continues where it stopped.
 */
public final class SessionContinuation extends l.c_2 {
    public ApiClient L$0;
    public Object result;
    public final ApiClient this$0;
    public int label;

    public SessionContinuation(ApiClient apiClient, l.c_2 completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getDictionary(null, this);
    }
}
