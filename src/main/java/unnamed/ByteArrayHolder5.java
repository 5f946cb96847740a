package unnamed;

/**
 * Subclass binding the byte[] type argument.
 */
class ByteArrayHolder5 extends com.google.gson.reflect.TypeToken<byte[]>
{}
