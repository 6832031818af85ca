package coroutines.dispatch;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

import coroutines.AbstractDispatcher;

public abstract class SchedulerDispatcher extends AbstractDispatcher {
    public TaskScheduler scheduler;

    @Override
    public final void dispatch(execution.ExecutionContext context, Runnable runnable) {
        TaskScheduler current = scheduler;
        AtomicLongFieldUpdater updater = TaskScheduler.stateUpdater;
        current.submit(runnable, TaskContexts.defaultContext, false);
    }
}
