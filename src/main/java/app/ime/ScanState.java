package app.ime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import app.ai.PinyinAiClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state of {@link ImeEngine}'s suspending runSession call. */
public final class ScanState extends ContinuationImpl {
    /**
     * These fields carry runSession's working values across a suspension, until it resumes.
     */
    public final ImeEngine engine;
    public ImeEngine savedEngine;
    public Snapshot flow;
    public String keySeq;
    public String word;
    public int position;
    public HashMap index;
    public Map counts;
    public Iterator iterator;
    public Tagged next;
    public CandidateEntry entry;
    public PinyinAiClient source;
    public TypoCorrector context;
    public long startTime;
    public long endTime;
    public int depth;
    public int step;
    public Object result;
    public int flags;

    public ScanState(ImeEngine engine, ContinuationImpl completion) {
        super(completion);
        this.engine = engine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of flags before re-entering runSession with this object, which carries
        // [result].
        this.flags |= Integer.MIN_VALUE;
        return engine.runSession(null, this);
    }
}
