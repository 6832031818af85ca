package app.ime;

import app.ai.PinyinAiClient;
import app.ime.task.ImeEventForwarder;
import jobs.Coroutines;
import jobs.ImeSession;
import runtime.Checks;

/**
 * Holds the pending job and its time for debounced requests to the source.
 */
public final class Debouncer {
    /**
     * The fields are public. cancelPending is the only place shown that clears the pending job.
     */
    public volatile PinyinAiClient source;
    public final y.d_2 scope;
    public final ImeEventForwarder callback;
    /**
     * Fixed 150 ms debounce delay; it is not configurable.
     */
    public final long delayMillis = 150L;
    public ImeSession pendingJob;
    public volatile Long pendingTime;

    public Debouncer(PinyinAiClient source, y.d_2 scope, ImeEventForwarder callback) {
        Checks.checkParameter(scope, "scope");
        this.source = source;
        this.scope = scope;
        this.callback = callback;
    }

    /**
     * Synchronized so the job and its time are always cleared together. It is safe to call when
     * nothing is pending.
     */
    public final synchronized void cancelPending() {
        ImeSession pj = pendingJob;
        if (pj != null) Coroutines.cancel(pj);
        pendingJob = null;
        pendingTime = null;
    }
}
