/* Reports an impossible branch (shrunk name): a() throws. */
package dramerex;

public class rk1 {
    public static void a() {
        throw new IllegalStateException("unexpected value");
    }
}
