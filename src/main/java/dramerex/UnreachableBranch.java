/* Reports an impossible branch: fail() throws. */
package dramerex;

public class UnreachableBranch {
    public static void fail() {
        throw new IllegalStateException("unexpected value");
    }
}
