package unnamed;

/**
 * Binds TypeToken to byte[] and adds no members of its own.
 */
class ByteArrayHolder6 extends com.google.gson.reflect.TypeToken<byte[]> {

}
