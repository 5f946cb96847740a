package unnamed;

/**
 * An empty subclass that fixes TypeToken's type argument to byte[].
 */
class ByteArrayTypeTokenC extends TypeToken<byte[]> {
}
