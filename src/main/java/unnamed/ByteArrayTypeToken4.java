package unnamed;

/**
 * Empty subclass; its only content is the type argument byte[] for hw6.
 */
class ByteArrayTypeToken4 extends hw6<byte[]>
{
}
