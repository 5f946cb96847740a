package unnamed;

/**
 * Empty subclass that fixes the type argument of GenericTypeHolder to byte[].
 */
@SuppressWarnings("NullableProblems")
class ByteArrayRawAdapter extends com.google.gson.reflect.TypeToken<byte[]> { }
