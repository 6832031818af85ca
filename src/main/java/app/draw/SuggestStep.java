package app.draw;

import frames.SuspendFrame;

public final class SuggestStep extends SuspendFrame {
    public Object result;
    public int label;
    public final DictSync owner;

    public SuggestStep(DictSync owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resetOverlay(this);
    }
}
