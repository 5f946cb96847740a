package unnamed;

/**
 * Empty subclass that fixes the type argument of GenericTypeHolder to byte[].
 */
@SuppressWarnings("NullableProblems")
class ByteArrayBinaryAdapter extends com.google.gson.reflect.TypeToken<byte[]> { }
