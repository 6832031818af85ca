package app.ime;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class EmbeddingTable {
    public final float[] values;
    public final int rows;
    public final int cols;
    public final Lazy buffer;

    public EmbeddingTable(float[] values, int rows, int cols) {
        this.values = values;
        this.rows = rows;
        this.cols = cols;
        // Hands this to the deferred task before the constructor finishes; buffer wraps that task
        // in a kotlin.Lazy.
        DeferredTask resultTask = new DeferredTask(1, this);
        this.buffer = LazyKt.lazy(resultTask);
    }
}
