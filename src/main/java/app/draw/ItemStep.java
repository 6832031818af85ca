package app.draw;

import app.ime.LearnedWord;

import frames.SuspendFrame;

public final class ItemStep extends SuspendFrame {
    public LearnedWord word;
    public Object result;
    public int label;
    public final DictSync owner;

    public ItemStep(DictSync owner, SuspendFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.upsertEntry(null, this);
    }
}
