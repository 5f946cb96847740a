// One element of a coroutine context (ResourceScope); an element is itself a context of one.
package unnamed;

public interface ContextElement extends ResourceScope {
}
