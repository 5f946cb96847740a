/*
 * A shared Kotlin three-argument function that ignores its arguments and returns null.
 */
package unnamed;

public final class NullTriFunction implements kotlin.jvm.functions.Function3 {
  public static final NullTriFunction INSTANCE = new NullTriFunction();

  @Override
  public final Object invoke(Object first, Object second, Object third) {
    return null;
  }
}
