package unnamed;

/**
 * The subclass keeps byte[] as its generic superclass argument, where reflection can read it.
 */
class ByteArrayCodecA extends TypeToken<byte[]> {
}
