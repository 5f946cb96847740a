/* The shared default value that Defaults2 hands out. */
package dramerex;

public final class az0 {
    public static final az0 a = new az0();
}
