package unnamed;

/**
 * Subclass that fixes byte[] as the type argument of TypeToken.
 */
class ByteArrayTypeToken22 extends com.google.gson.reflect.TypeToken<byte[]> {
}
