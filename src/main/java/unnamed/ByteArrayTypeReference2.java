package unnamed;

/**
 * Empty subclass; its only content is the type argument byte[] for hw6.
 */
class ByteArrayTypeReference2 extends hw6<byte[]>
{
}
