/* Empty abstract base of tasks with a result of type T; declares nothing. */
package unnamed;

public abstract class AbstractTask<T> {
}
