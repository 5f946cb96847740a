package unnamed;

public final class NullTriFunction implements TriFunction {
  public static final NullTriFunction INSTANCE = new NullTriFunction();

  @Override
  public final Object invoke(Object first, Object second, Object third) {
    return null;
  }
}
