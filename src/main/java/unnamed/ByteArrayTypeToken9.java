package unnamed;

/**
 * Future type with byte[] results; it adds no members.
 */
class ByteArrayTypeToken9 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
