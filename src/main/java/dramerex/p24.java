/* Starts error reports (shrunk name): a() gives a fresh report builder. */
package dramerex;

public class p24 {
    public static z14 a() {
        return new z14();
    }
}
