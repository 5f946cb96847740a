package unnamed;

/**
 * The subclass keeps byte[] visible at runtime as the superclass type argument.
 */
class ByteArrayTypeToken5 extends TypeToken<byte[]> {}
