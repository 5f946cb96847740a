/*
 * Abstract generic subclass of AbstractTask that adds no members of its own.
 */
package unnamed;

public abstract class BaseTask<T> extends AbstractTask<T> {
}
