package unnamed;

public final class ErrorHandlerHolder implements Encoder {
   public static final ErrorHandlerHolder errorHandlerHolder = new ErrorHandlerHolder();

   static {
      Registry.register(
         ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(ProtoAnnotation.class, new Config(1)), 2)), 3)), 4)), 5))
      );
   }

   @Override
   public final void accept(Object value, Object parent) {
      throw ExceptionFactory.create(value);
   }
}
