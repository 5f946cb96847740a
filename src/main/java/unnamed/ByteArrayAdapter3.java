package unnamed;

/**
 * Binds GenericTypeHolder to byte arrays and adds no members of its own.
 */
class ByteArrayAdapter3 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
