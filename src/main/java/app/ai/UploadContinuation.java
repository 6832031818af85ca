package app.ai;

public final class UploadContinuation extends l.c_2 {
    public Object result;
    public final ApiClient this$0;
    public int label;

    public UploadContinuation(ApiClient apiClient, l.c_2 completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // putDictionary takes its resume point from this object's label and result.
        return this.this$0.putDictionary(null, null, null, this);
    }
}
