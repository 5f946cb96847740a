/*
 * Action whose a method always throws the exception ExceptionFactory builds from the value,
 * ignoring the context. Loading the class registers a nested FieldKey binding with ReflectionUtil
 * once.
 */
package unnamed;

public final class ThrowingConverter implements BiConsumerAction {
    public static final ThrowingConverter INSTANCE = new ThrowingConverter();

    static {
        Class<FieldKey> firstKey = FieldKey.class;
        Class<FieldKey> secondKey = FieldKey.class;
        ReflectionUtil.register(ReflectionUtil.bind(FieldKey.class,
                ReflectionUtil.withTag(ReflectionUtil.bind(secondKey,
                        ReflectionUtil.withTag(ReflectionUtil.bind(firstKey, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void a(Object value, Object context) {
        throw ExceptionFactory.create(value);
    }
}
