package unnamed;

/**
 * Subclassing TypeToken keeps byte[] as the type argument, which can be read at runtime.
 */
class ByteArrayTypeCapture extends TypeToken<byte[]> {
}
