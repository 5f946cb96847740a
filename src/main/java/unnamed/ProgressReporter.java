// Something that shows a task's progress; updates are shown only while it is active.
package unnamed;

public interface ProgressReporter {
    boolean isActive();
}
