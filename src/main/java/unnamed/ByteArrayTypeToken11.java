package unnamed;

/**
 * Empty subclass that fixes TypeToken's type argument to byte[].
 */
class ByteArrayTypeToken11 extends com.google.gson.reflect.TypeToken<byte[]> {
}
