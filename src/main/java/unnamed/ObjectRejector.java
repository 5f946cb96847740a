package unnamed;

/** Object encoder that rejects all objects. */
public final class ObjectRejector implements BiConsumerAction {
  public static final ObjectRejector INSTANCE = new ObjectRejector();

  static {
    // The registration result is not kept.
    Class<ProtoAnnotation> annotationType = ProtoAnnotation.class;
    ReflectionUtil.register(
        ReflectionUtil.bind(
            ProtoAnnotation.class,
            ReflectionUtil.withIndex(
                ReflectionUtil.bind(annotationType, new IntConfig(1)), 2)));
  }

  @Override
  public void encode(Object x, Object y) {
    // Every call throws, whatever is passed; the exception is built from x alone, y is ignored.
    throw ExceptionFactory.create(x);
  }
}
