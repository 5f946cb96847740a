/* The plain document view model that ViewModelFactory makes for any class it has no kind for. */
package unnamed;

public final class DefaultViewModel extends DocumentTarget {
}
