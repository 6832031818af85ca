package coroutines.dispatch;

/**
 * Immutable holder for one int mode, fixed at construction.
 */
public final class TaskContext {
    public final int mode;

    public TaskContext(int mode) {
        this.mode = mode;
    }
}
