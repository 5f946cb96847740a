/*
 * Encoder whose encode always throws the exception that ExceptionFactory.create builds from the
 * given value.
 */
package unnamed;

public final class ErrorThrowerTwo implements BiConsumerAction {
    public static final ErrorThrowerTwo instance = new ErrorThrowerTwo();

    static {
        // When the class loads, registers ProtoAnnotation wrapped in three nested bind calls: an
        // IntConfig of 1 innermost, then tags 2 and 3.
        Class<ProtoAnnotation> innerType = ProtoAnnotation.class;
        Class<ProtoAnnotation> middleType = ProtoAnnotation.class;
        ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, ReflectionUtil.tag(ReflectionUtil.bind(middleType, ReflectionUtil.tag(ReflectionUtil.bind(innerType, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object output) {
        throw ExceptionFactory.create(value);
    }
}
