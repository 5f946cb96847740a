package unnamed;

/**
 * Subclass fixing hw6's type argument to byte[].
 */
class ByteArrayTypeRef extends com.google.gson.reflect.TypeToken<byte[]> {
}
