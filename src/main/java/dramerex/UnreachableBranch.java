/* Reports an impossible branch (shrunk name): a() throws. */
package dramerex;

public class UnreachableBranch {
    public static void a() {
        throw new IllegalStateException("unexpected value");
    }
}
