// A value bound to the executor that its work runs on.
package unnamed;

public abstract class BoundTaskBase {
    public final TaskExecutor executor;
    public final Object value;

    public BoundTaskBase(TaskExecutor executor, Object value) {
        this.executor = executor;
        this.value = value;
    }
}
