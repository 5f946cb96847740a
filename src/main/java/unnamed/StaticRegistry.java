/*
 * Shared BiConsumerAction whose encode throws on every call; loading the class also builds a
 * layered ProtoAnnotation description through ReflectionUtil.
 */
package unnamed;

public final class StaticRegistry implements BiConsumerAction {

    public static final StaticRegistry INSTANCE = new StaticRegistry();

    // Builds the field description; the result is not kept.
    static {
        Class<ProtoAnnotation> firstType = ProtoAnnotation.class;
        Class<ProtoAnnotation> secondType = ProtoAnnotation.class;
        Class<ProtoAnnotation> thirdType = ProtoAnnotation.class;
        // Read inside out: IntConfig(1) is annotated, tagged 2, annotated, tagged 3, annotated,
        // tagged 4, annotated again, then built.
        ReflectionUtil.build(ReflectionUtil.annotate(ProtoAnnotation.class, ReflectionUtil.withTag(ReflectionUtil.annotate(thirdType, ReflectionUtil.withTag(ReflectionUtil.annotate(secondType, ReflectionUtil.withTag(ReflectionUtil.annotate(firstType, new IntConfig(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ExceptionFactory.forValue(value);
    }
}
