/*
 * Singleton two-argument consumer whose accept always throws the exception that
 * OfficeUtils.unexpected builds from its first argument; loading the class registers a
 * DescriptorHolder binding.
 */
package unnamed;

public final class ErrorConsumer implements BiConsumerAction {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    static {
        Reflection.register(Reflection.bind(DescriptorHolder.class, new IntConfig(1)));
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        throw ErrorFactory.toError(o);
    }
}
