package unnamed;

/**
 * Subclass fixing hw6's type argument to byte[].
 */
class ByteArrayTypeRef extends hw6<byte[]> {
}
