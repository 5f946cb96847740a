package unnamed;

public final class ThrowingErrorReporter implements Encoder {
  public static final ThrowingErrorReporter INSTANCE = new ThrowingErrorReporter();

  static {
    Class<FieldTag> tagType = FieldTag.class;
    Descriptors.build(DescriptorMaps.entry(FieldTag.class,
        Descriptors.withIndex(DescriptorMaps.entry(tagType, new FieldTagValue(1)), 2)));
  }

  @Override
  public final void encode(Object value, Object context) {
    // Never returns normally. Every call throws the exception built from value.
    throw ExceptionFactory.create(value);
  }
}
