package unnamed;

/**
 * Binds TypeToken to byte[] and adds no members of its own.
 */
class ByteArrayTypeToken40 extends com.google.gson.reflect.TypeToken<byte[]> {

}
