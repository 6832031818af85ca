package app.ai;

public final class LicenseContinuation extends l.c_2 {
    public Object result;
    public final PinyinAiClient this$0;
    public int label;

    public LicenseContinuation(PinyinAiClient pinyinAiClient, l.c_2 completion) {
        super(completion);
        this.this$0 = pinyinAiClient;
    }

    @Override
    public final Object f(Object obj) {
        this.result = obj;
        // flag the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // Passing this object back makes completePinyin continue at the saved label rather than
        // start over.
        return this.this$0.completePinyin(null, this);
    }
}
