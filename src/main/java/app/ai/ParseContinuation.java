package app.ai;

import org.json.JSONException;

public final class ParseContinuation extends l.c_2 {
    public ApiClient L$0;
    public Object result;
    public final ApiClient this$0;
    public int label;

    public ParseContinuation(ApiClient apiClient, l.c_2 completion) {
        super(completion);
        this.this$0 = apiClient;
    }

    @Override
    public final Object f(Object obj) throws JSONException {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.this$0.verifyLogin(null, null, null, null, null, this);
    }
}
