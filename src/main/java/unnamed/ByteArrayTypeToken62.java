package unnamed;

/**
 * Subclass that fixes TypeToken's type argument to byte[]; adds no members.
 */
class ByteArrayTypeToken62 extends com.google.gson.reflect.TypeToken<byte[]> {
}
