package unnamed;

/**
 * Subclass fixing TypeToken's type argument to byte[].
 */
class ByteArrayTypeRef extends com.google.gson.reflect.TypeToken<byte[]> {
}
