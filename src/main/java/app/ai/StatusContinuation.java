package app.ai;

public final class StatusContinuation extends l.c_2 {
    public Object result;
    public final ApiClient this$0;
    public int label;

    public StatusContinuation(ApiClient apiClient, l.c_2 completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // requestLoginCode is re-entered with this object, which records where the suspended call
        // stopped.
        return this.this$0.requestLoginCode(null, this);
    }
}
