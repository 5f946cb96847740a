package unnamed;

/**
 * Subclass that fixes TypeHolder's type argument to byte[]; adds no members.
 */
class BytePayloadSecond extends TypeHolder<byte[]> {
}
