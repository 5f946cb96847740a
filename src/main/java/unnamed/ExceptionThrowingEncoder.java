/*
 * Encoder that rejects every value by throwing an exception built from it; one shared instance is
 * kept.
 */
package unnamed;

public final class ExceptionThrowingEncoder implements BiConsumerAction {
   public static final ExceptionThrowingEncoder INSTANCE = new ExceptionThrowingEncoder();

   static {
      // Runs once at class load, building a chain of five wrapped ProtoAnnotation configs numbered
      // 1 to 5 and finishing it; the result is not kept.
      ReflectionUtil.finish(ReflectionUtil.wrap(ProtoAnnotation.class, ReflectionUtil.add(ReflectionUtil.wrap(ProtoAnnotation.class, ReflectionUtil.add(ReflectionUtil.wrap(ProtoAnnotation.class, ReflectionUtil.add(ReflectionUtil.wrap(ProtoAnnotation.class, ReflectionUtil.add(ReflectionUtil.wrap(ProtoAnnotation.class, new IntConfig(1)), 2)), 3)), 4)), 5)));
   }

   @Override
   public final void encode(final Object value, final Object context) {
      // Nothing is written; every call ends in the thrown exception.
      throw ExceptionFactory.unsupported(value);
   }
}
