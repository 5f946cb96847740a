package unnamed;

public final class ThrowingHandler implements BiConsumerAction {

    public static final ThrowingHandler INSTANCE = new ThrowingHandler();

    @Override
    public final void accept(Object value, Object context) {
        throw Failures.asThrowable(value);
    }

    static {
        Class<Annotated> innerType = Annotated.class;
        Class<Annotated> middleType = Annotated.class;
        Class<Annotated> outerType = Annotated.class;
        ReflectionUtil.install(ChainBuilder.link(Annotated.class, ReflectionUtil.atLevel(ChainBuilder.link(outerType, ReflectionUtil.atLevel(ChainBuilder.link(middleType, ReflectionUtil.atLevel(ChainBuilder.link(innerType, new Args(1)), 2)), 3)), 4)));
    }
}
