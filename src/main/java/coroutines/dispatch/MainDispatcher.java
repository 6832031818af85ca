package coroutines.dispatch;

import coroutines.BaseDispatcher;

public final class MainDispatcher extends BaseDispatcher {
    public static final MainDispatcher instance = new MainDispatcher();

    @Override
    public final void dispatch(execution.ExecutionContext context, Runnable runnable) {
        // Uses the same scheduler as the holder's dispatcher, but tags work with mainContext
        // instead of the default.
        SchedulerDispatcher dispatcher = DispatcherHolder.dispatcher;
        TaskContext taskContext = TaskContexts.mainContext;
        dispatcher.scheduler.submit(runnable, taskContext, false);
    }
}
