// The state of a future whose fields are set by compare-and-set.
package unnamed;

public class FutureState {
}
