package unnamed;

/**
 * Empty subclass that fixes the type argument of TypeToken to byte[].
 */
@SuppressWarnings("NullableProblems")
class ByteArrayTypeToken49 extends com.google.gson.reflect.TypeToken<byte[]> { }
