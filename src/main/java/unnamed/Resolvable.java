// The key of an element of a coroutine context (ResourceScope), by which the element is found.
package unnamed;

public interface Resolvable {
}
