package unnamed;

public final class ThrowingCallback implements Encoder {
   public static final ThrowingCallback INSTANCE = new ThrowingCallback();

   static {
      // Runs once when the class loads, before INSTANCE is used.
      Registry.build(ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(ProtoAnnotation.class, Registry.withTag(ClassBinder.bind(ProtoAnnotation.class, new Config(1)), 2)), 3)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // Every call throws, so this encoder never writes anything.
      throw ExceptionFactory.create(value);
   }
}
