package coroutines.dispatch;

import coroutines.Coroutines;

/**
 * Adapts a plain Runnable into a scheduler task.
 */
public final class DispatchedTask extends SchedulerTask {
    public final Runnable block;

    public DispatchedTask(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public final void run() {
        try {
            block.run();
        } finally {
            taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        Runnable runnable = block;
        // Names the block by its simple class name and hex address, not by its own toString.
        return "Task[" + runnable.getClass().getSimpleName() + "@" + Coroutines.hexAddress(runnable) + ", " + submissionTime + ", " + taskContext + "]";
    }
}
