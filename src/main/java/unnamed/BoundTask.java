/*
 * Concrete BoundTaskBase that passes its executor and value straight to the base constructor.
 */
package unnamed;

public final class BoundTask extends BoundTaskBase {
    public BoundTask(TaskExecutor executor, Object value) {
        super(executor, value);
    }
}
