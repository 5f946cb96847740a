/*
 * Exposes the value dramerex.az0.a under the constant name DEFAULT_INSTANCE.
 */
package unnamed;

public interface Defaults2 {
   public static final dramerex.az0 DEFAULT_INSTANCE = dramerex.az0.a;
}
