/* Marks a branch that the code never takes; reaching it is a bug. */
package unnamed;

public abstract class ControlFlow {
    public static void unreachable() {
        throw new IllegalStateException("Unreachable");
    }
}
