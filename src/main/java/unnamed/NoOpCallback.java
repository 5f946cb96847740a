/*
 * Shared ScheduledTaskSource whose execute does nothing, usable wherever a task is required but no
 * work should run.
 */
package unnamed;

public final class NoOpCallback implements ScheduledTaskSource {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override // unnamed.ScheduledTaskSource
    public final void execute() {
    }
}
