/*
 * Stateless shared callback whose encode always throws the exception built from the given value
 * and ignores its context argument.
 */
package unnamed;

public final class ThrowingCallback implements BiConsumerAction {
   public static final ThrowingCallback INSTANCE = new ThrowingCallback();

   static {
      ReflectionUtil.build(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)), 2)), 3)));
   }

   @Override
   public final void encode(Object value, Object context) {
      throw ExceptionFactory.create(value);
   }
}
