/*
 * Keeps the loaded dictionaries in a static field and queues the callbacks that ask for them
 * before they exist. The first whenReady call that finds no instance starts a single-thread
 * executor running LexiconLoadTask tag 0. That task publishes the instance and drains the queue
 * under this object's lock. mapAsset maps an asset read-only so the loader can parse dictionary
 * files from memory.
 */
package app.draw;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import kotlin.io.CloseableKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Process-wide holder for the loaded dictionaries; callers queue until loading finishes. */
public final class LexiconHolder {
    /**
     * Null until loading finishes. The loader sets it while holding the INSTANCE lock; volatile
     * makes the write visible to any thread that reads it.
     */
    public static volatile ClientDependencies instance;
    /**
     * Read and set only under the lock. It is never reset, so later calls only queue or run
     * directly.
     */
    public static boolean started;
    public static final LexiconHolder INSTANCE;
    public static final ArrayList<Function1> pending;

    static {
        LexiconHolder lexiconHolder = new LexiconHolder();
        INSTANCE = lexiconHolder;
        pending = new ArrayList();
    }

    public static MappedByteBuffer mapAsset(Context context, String name) throws IOException {
        AssetFileDescriptor fd = context.getAssets().openFd(name);
        Intrinsics.checkNotNullExpressionValue(fd, "openFd(...)");
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        MappedByteBuffer mapped;
        try {
            // Maps only the asset's byte range inside the package file, as given by the
            // descriptor's start offset and length.
            mapped = channel.map(FileChannel.MapMode.READ_ONLY, fd.getStartOffset(), fd.getLength());
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(channel, th);
            }
        }
        // A mapping stays valid after its channel is closed, so both the channel and the
        // descriptor can be released here.
        CloseableKt.closeFinally(channel, null);
        fd.close();
        Intrinsics.checkNotNullExpressionValue(mapped, "also(...)");
        return mapped;
    }

    public final synchronized void whenReady(Context context, Function1 callback) {
        ClientDependencies current = instance;
        if (current != null) {
            callback.invoke(current);
        } else {
            // The callback is queued under the same lock the loader takes to publish and drain, so
            // a callback queued here cannot be missed.
            pending.add(callback);
            if (!started) {
                started = true;
                ExecutorService loader = Executors.newSingleThreadExecutor();
                loader.execute(new LexiconLoadTask(0, context.getApplicationContext()));
                // The queued load still runs; the thread then ends.
                loader.shutdown();
            }
        }
    }
}
