package app.ime.task;

/**
 * Shared singleton mode with no data, so one instance serves every use.
 */
public final class EmptyState extends StripMode {

    public static final EmptyState INSTANCE = new EmptyState();
}
