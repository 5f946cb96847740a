/*
 * Provides a shared BiConsumerAction that always throws the exception ExceptionFactory builds from
 * its first argument and ignores the second. Loading the class registers a binding of
 * ProtoAnnotation nested five deep, tagged 2 through 5 around an IntConfig of 1.
 */
package unnamed;

public final class ErrorHandlerHolder implements BiConsumerAction {
   public static final ErrorHandlerHolder errorHandlerHolder = new ErrorHandlerHolder();

   static {
      ReflectionUtil.register(
         ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)), 2)), 3)), 4)), 5))
      );
   }

   @Override
   public final void accept(Object value, Object parent) {
      throw ExceptionFactory.create(value);
   }
}
