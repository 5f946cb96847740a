package unnamed;

/**
 * Future type with byte[] results; it adds no members.
 */
class ByteArrayTypeToken9 extends AbstractListenableFuture<byte[]>
{
}
