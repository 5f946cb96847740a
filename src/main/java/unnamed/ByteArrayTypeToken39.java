package unnamed;

/**
 * Subclass binding the byte[] type argument.
 */
class ByteArrayTypeToken39 extends com.google.gson.reflect.TypeToken<byte[]>
{}
