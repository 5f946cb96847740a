/*
 * Holds one shared BiConsumerAction whose accept always throws the error ErrorFactory builds from
 * its first argument and ignores the second. The static block runs once on class load and chains
 * four ChainBuilder.wrap calls around Args(1), with indices 2, 3 and 4.
 */
package unnamed;

public final class ThrowOnInvokeHandler implements BiConsumerAction {
    public static final ThrowOnInvokeHandler INSTANCE = new ThrowOnInvokeHandler();

    @Override
    public final void accept(Object obj, Object obj2) {
        throw ErrorFactory.create(obj);
    }

    static {
        ReflectionUtil.finish(ChainBuilder.wrap(Annotated.class, ReflectionUtil.withIndex(ChainBuilder.wrap(Annotated.class, ReflectionUtil.withIndex(ChainBuilder.wrap(Annotated.class, ReflectionUtil.withIndex(ChainBuilder.wrap(Annotated.class, new Args(1)), 2)), 3)), 4)));
    }
}
