package unnamed;

/**
 * Empty subclass; its only content is the type argument byte[] for TypeToken.
 */
class ByteArrayTypeToken4 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
