/*
 * Groups a source, a scope, a callback, a fixed delay, and the currently pending job with its
 * time.
 */
package app.ime;

import app.ai.PinyinAiClient;
import app.ime.task.ImeEventForwarder;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.Job;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/**
 * Holds the pending job and its time for debounced requests to the source.
 */
public final class Debouncer {
    public volatile PinyinAiClient source;
    public final CoroutineScope scope;
    public final ImeEventForwarder callback;
    /**
     * The delay is fixed at 150 milliseconds for every instance.
     */
    public final long delayMillis = 150L;
    public Job pendingJob;
    /**
     * The field is volatile, so a thread reading it without the lock sees the latest write.
     */
    public volatile Long pendingTime;

    public Debouncer(PinyinAiClient source, CoroutineScope scope, ImeEventForwarder callback) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        this.source = source;
        this.scope = scope;
        this.callback = callback;
    }

    /**
     * The method is synchronized, so the job and its time are cleared together. Calling it with
     * nothing pending only resets both fields to null.
     */
    public final synchronized void cancelPending() {
        Job pj = pendingJob;
        if (pj != null) pj.cancel((CancellationException) null);
        pendingJob = null;
        pendingTime = null;
    }
}
