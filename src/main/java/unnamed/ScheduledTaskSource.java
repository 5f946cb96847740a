// A task that a scheduler runs.
package unnamed;

public interface ScheduledTaskSource {
    void execute();
}
