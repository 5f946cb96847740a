package unnamed;

/**
 * Empty subclass; its only content is the type argument byte[] for hw6.
 */
class ByteArrayTypeToken4 extends com.google.gson.reflect.TypeToken<byte[]>
{
}
