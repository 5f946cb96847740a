package unnamed;

/**
 * Captures the byte[] type argument.
 */
class ByteArrayBox extends TypeToken<byte[]> {
}
