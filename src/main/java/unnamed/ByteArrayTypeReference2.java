package unnamed;

/**
 * Empty subclass; its only content is the type argument byte[] for TypeToken.
 */
class ByteArrayTypeReference2 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
