package unnamed;

public final class ThrowingActionHandlerAlt implements Encoder {
	public static final ThrowingActionHandlerAlt INSTANCE;

   @Override
   public final void accept(Object key, Object cacheAction) {
      throw ExceptionFactory.create(key);
   }

   static {
      ThrowingActionHandlerAlt instance = new ThrowingActionHandlerAlt();
      INSTANCE = instance;
      Class<AnnotatedType> annotationType = AnnotatedType.class;
      Registry.build(ClassBinder.bind(AnnotatedType.class, Registry.withTag(ClassBinder.bind(AnnotatedType.class, Registry.withTag(ClassBinder.bind(annotationType, Registry.withTag(ClassBinder.bind(annotationType, Registry.withTag(ClassBinder.bind(annotationType, new Options(1)), 2)), 3)), 4)), 5)));
   }
}
