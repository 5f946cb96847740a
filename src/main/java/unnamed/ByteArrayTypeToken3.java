package unnamed;

/**
 * Empty subclass that only fixes the type argument to byte[].
 */
class ByteArrayTypeToken3 extends hw6<byte[]> {}
