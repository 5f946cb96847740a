/*
 * Singleton two-argument consumer whose accept always throws the exception that
 * OfficeUtils.unexpected builds from its first argument. Loading the class registers five nested
 * ChainBuilder.link calls on Annotated.class, wrapped with indices 2 to 5 around Args(1).
 */
package unnamed;

public final class ThrowingConsumer3 implements BiConsumerAction {
    public static final ThrowingConsumer3 INSTANCE = new ThrowingConsumer3();

    static {
        Reflection.register(ChainBuilder.link(Annotated.class, Reflection.withIndex(ChainBuilder.link(Annotated.class, Reflection.withIndex(ChainBuilder.link(Annotated.class, Reflection.withIndex(ChainBuilder.link(Annotated.class, Reflection.withIndex(ChainBuilder.link(Annotated.class, new Args(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void accept(final Object o, final Object o2) {
        throw OfficeUtils.unexpected(o);
    }
}
