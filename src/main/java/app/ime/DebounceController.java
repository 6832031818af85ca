package app.ime;

import app.ai.PinyinAiClient;
import app.ime.task.ImeEventForwarder;
import app.ime.task.ImeSettingsSupplier;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/**
 * Holds the pending job and its timestamp; [delayMs] is 150 ms and
 * [timeoutMs] 4000 ms.
 */
public final class DebounceController {
    public volatile PinyinAiClient source;
    public final CoroutineScope scope;
    public final ImeSettingsSupplier clock;
    public final ImeEventForwarder timer;
    public final long delayMs;
    public final long timeoutMs;

    /**
     * Read and cleared under this object's lock in cancelPending.
     */
    public Job pendingJob;

    public volatile Long lastTime;

    public DebounceController(PinyinAiClient client, CoroutineScope scope, ImeSettingsSupplier clock, ImeEventForwarder timer) {
        this.source = client;
        this.scope = scope;
        this.clock = clock;
        this.timer = timer;
        this.delayMs = 150L;
        this.timeoutMs = 4000L;
    }

    /** Cancels the pending job, if any, and clears it and [lastTime]. */
    public final synchronized void cancelPending() {
        // With no job pending, this only clears the fields.
        Job pending = this.pendingJob;
        if (pending !=null) { pending.cancel((CancellationException) null); }

        this.pendingJob = null;
        this.lastTime = null;
    }
}
