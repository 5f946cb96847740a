/*
 * A shared singleton whose accept always throws the exception ExceptionFactory builds from the
 * value, ignoring the context; loading the class also runs a ReflectionUtil build over
 * DescriptorHolder.
 */
package unnamed;

public final class ThrowingErrorReporter implements BiConsumerAction {
  public static final ThrowingErrorReporter INSTANCE = new ThrowingErrorReporter();

  static {
    Class<DescriptorHolder> tagType = DescriptorHolder.class;
    ReflectionUtil.build(ReflectionUtil.bind(DescriptorHolder.class,
        ReflectionUtil.withIndex(ReflectionUtil.bind(tagType, new IntConfig(1)), 2)));
  }

  @Override
  public final void accept(Object value, Object context) {
    throw ExceptionFactory.create(value);
  }
}
