/*
 * Strip mode with no data; callers use the shared INSTANCE.
 */
package app.ime.task;

public final class IdleState extends StripMode {

    public static final IdleState INSTANCE = new IdleState();
}
