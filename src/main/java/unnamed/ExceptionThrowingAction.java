/*
 * A singleton action whose accept throws whatever ExceptionFactory.create builds from the first
 * argument, ignoring the second; a static block passes annotation bindings to
 * ReflectionUtil.register when the class loads.
 */
package unnamed;

public final class ExceptionThrowingAction
implements BiConsumerAction {
    public static final ExceptionThrowingAction instance = new ExceptionThrowingAction();

    static {
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)), 2)));
    }

    @Override
    public final void accept(Object object, Object context) {
        throw ExceptionFactory.create(object);
    }
}
