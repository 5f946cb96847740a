package unnamed;

/**
 * Subclass binding the byte[] type argument.
 */
class ByteArrayHolder5 extends GenericTypeHolder<byte[]>
{}
