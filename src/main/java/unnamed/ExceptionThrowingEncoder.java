package unnamed;

public final class ExceptionThrowingEncoder implements Encoder {
   public static final ExceptionThrowingEncoder INSTANCE = new ExceptionThrowingEncoder();

   static {
      // Runs once at class load, adding entries 1 through 5 before finishing the registry.
      Registry.finish(MessageFormat2.wrap(ProtoAnnotation.class, Registry.add(MessageFormat2.wrap(ProtoAnnotation.class, Registry.add(MessageFormat2.wrap(ProtoAnnotation.class, Registry.add(MessageFormat2.wrap(ProtoAnnotation.class, Registry.add(MessageFormat2.wrap(ProtoAnnotation.class, new Config(1)), 2)), 3)), 4)), 5)));
   }

   /**
    * Every call throws the exception from ExceptionFactory.unsupported; nothing is written.
    */
   @Override
   public final void encode(final Object value, final Object context) {
      throw ExceptionFactory.unsupported(value);
   }
}
