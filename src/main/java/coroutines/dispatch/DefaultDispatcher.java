package coroutines.dispatch;

/**
 * Adds nothing to its base; all behaviour comes from scheduling.BaseSchedulerDispatcher.
 */
public final class DefaultDispatcher extends scheduling.BaseSchedulerDispatcher {}
