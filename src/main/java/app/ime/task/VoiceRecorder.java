/*
 * Holds the state of an AudioRecord capture and hands the collected samples back when capture
 * stops. The running and sampleCount fields are volatile because they are shared across threads.
 * stopRecording clears running, waits briefly for the capture thread, and stops and releases the
 * recorder. It then copies the recorded prefix of the buffer under the instance lock.
 */
package app.ime.task;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import app.draw.DeferredAction;
import app.draw.TextUtilsKt;
import app.ime.EmbeddingTable;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;


public final class VoiceRecorder {
    public volatile boolean running;
    public Thread thread;
    public AudioRecord audioRecord;
    public volatile int sampleCount;
    public final DeferredAction callback;
    public final ImeSettingsSupplier config;
    public final Handler handler;
    public float[] buffer;
    public final int maxSamples;

    public final EmbeddingTable stopRecording() {
        try {
            // running is cleared before the join. join waits at most 500 ms and then continues
            // even if the thread is still alive.
            this.running = false;
            final Thread thread = this.thread;
            if (thread != null) {
                thread.join(500L);
            }
            this.thread = null;
            final AudioRecord audioRecord = this.audioRecord;
            if (audioRecord != null) {
                try {
                    // A failure in stop is swallowed so that release still runs.
                    audioRecord.stop();
                } catch (final Throwable t) {
                }
                audioRecord.release();
            }
            this.audioRecord = null;
            EmbeddingTable samples;
            synchronized (this) {
                // Only the first sampleCount samples are kept. Copying under the instance lock
                // gives a snapshot of the buffer taken in one step.
                final float[] copy = Arrays.copyOf(this.buffer, this.sampleCount);
                Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
                final int n = copy.length;
                samples = new EmbeddingTable(copy, 0, n);
            }
            return samples;
        } catch (final Throwable thrown) {
            // Any throwable, including InterruptedException from join, leaves the method unchanged
            // without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception (such as from {@link Thread#join}) without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception passes through as if it were unchecked.
        throw (T) thrown;
    }

    public VoiceRecorder(final DeferredAction callback, final ImeSettingsSupplier config) {
        this.callback = callback;
        this.config = config;
        // Tied to the main looper, so work posted through this handler runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.buffer = new float[160000];
        // Evaluates to 4,800,000. The initial buffer holds 160,000 floats.
        this.maxSamples = (int) (300000L * 16000 / 1000L);
    }
}
