/*
 * Encoder singleton that rejects every value by throwing the exception ExceptionFactory builds
 * from it. Its static block also registers a nested DescriptorHolder binding.
 */
package unnamed;

public final class UnsupportedEncoder implements BiConsumerAction {
    public static final UnsupportedEncoder instance;

    static {
        UnsupportedEncoder unsupportedEncoder = new UnsupportedEncoder();
        instance = unsupportedEncoder;
        Class<DescriptorHolder> tagType = DescriptorHolder.class;
        Class<DescriptorHolder> tagType2 = DescriptorHolder.class;
        // Bindings nest from the inside out: IntConfig(1) is bound first, then tagged 2, rebound,
        // tagged 3, and bound once more before registration.
        ReflectionUtil.register(ReflectionUtil.bind(DescriptorHolder.class,
                ReflectionUtil.withTag(ReflectionUtil.bind(tagType2,
                        ReflectionUtil.withTag(ReflectionUtil.bind(tagType, new IntConfig(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object value, Object unused) {
        throw ExceptionFactory.create(value);
    }
}
