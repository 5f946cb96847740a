// The app's copy of a coroutine context: the set of elements a suspended computation runs with.
package unnamed;

public interface ResourceScope {
}
