/*
 * An Encoder whose encode throws for every value. Its class initializer builds a field descriptor
 * carrying FieldTag annotations with tags 1, 2 and 3.
 */
package unnamed;

public final class ThrowingBiConsumer5 implements Encoder {
  public static final ThrowingBiConsumer5 INSTANCE = new ThrowingBiConsumer5();

  static {
    Class<FieldTag> firstType = FieldTag.class;
    Class<FieldTag> secondType = FieldTag.class;
    Descriptors.build(Helpers.annotate(FieldTag.class, Descriptors.withTag(Helpers.annotate(secondType, Descriptors.withTag(Helpers.annotate(firstType, new FieldTagValue(1)), 2)), 3)));
  }

  @Override
  public final void encode(Object value, Object encoderContext) {
    // The exception is built by StringFormatter from the value and thrown, so encode never returns
    // normally.
    throw StringFormatter.exceptionFor(value);
  }
}
