package unnamed;

public final class TypeGraphRegistry implements EntryEncoder {
    public static final TypeGraphRegistry INSTANCE = new TypeGraphRegistry();

    static {
        // Runs once at class load; wraps ConfigItem(1) in ProtoAnnotation entries with indexes 2,
        // 3 and 4, outward.
        EntryRegistry.register(TypedEntry.of(ProtoAnnotation.class,
                EntryRegistry.withIndex(TypedEntry.of(ProtoAnnotation.class,
                        EntryRegistry.withIndex(TypedEntry.of(ProtoAnnotation.class,
                                EntryRegistry.withIndex(TypedEntry.of(ProtoAnnotation.class, new ConfigItem(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Always throws; encode never returns normally.
        throw ExceptionFactory.create(obj);
    }

}
