package app.ime;

import core.LazyValue;

public final class EmbeddingTable {
    public final float[] values;
    public final int rows;
    public final int cols;
    public final LazyValue buffer;

    public EmbeddingTable(float[] values, int rows, int cols) {
        this.values = values;
        this.rows = rows;
        this.cols = cols;
        // Hands this to the deferred task before the constructor finishes; buffer wraps that task
        // in a LazyValue.
        DeferredTask resultTask = new DeferredTask(1, this);
        this.buffer = new LazyValue(resultTask);
    }
}
