package unnamed;

public final class RethrowingHandler
        implements Encoder
{

    /**
     * Shared stateless instance; encode always throws, for any input.
     */
    public static final RethrowingHandler INSTANCE = new RethrowingHandler();

    static
    {
        Class<ProtoAnnotation> firstType = ProtoAnnotation.class;
        Class<ProtoAnnotation> secondType = ProtoAnnotation.class;
        Class<ProtoAnnotation> thirdType = ProtoAnnotation.class;
        Class<ProtoAnnotation> fourthType = ProtoAnnotation.class;
        // Registers nested annotation entries tagged 1 through 5, with the innermost built from
        // TagValue 1.
        ClassBinder.register(AnnotationEntries.entry(ProtoAnnotation.class,
                ClassBinder.bind(AnnotationEntries.entry(fourthType, ClassBinder.bind(AnnotationEntries.entry(thirdType, ClassBinder.bind(AnnotationEntries.entry(secondType, ClassBinder.bind(AnnotationEntries.entry(firstType, new TagValue(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object source, Object target)
    {
        throw ExceptionFactory.create(source);
    }
}
