/* The shared default value that ClickTouchListener hands out. */
package dramerex;

public final class y62 {
    public static final y62 a = new y62();
}
