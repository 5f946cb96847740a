package unnamed;

/**
 * Empty subclass that fixes the future's result type to byte[].
 */
class ByteArrayTypeToken11 extends com.google.gson.reflect.TypeToken<byte[]> {
}
