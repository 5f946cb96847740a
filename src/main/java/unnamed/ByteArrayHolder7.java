package unnamed;

/**
 * Only fixes the type parameter of hw6 to byte[].
 */
class ByteArrayHolder7 extends hw6<byte[]> {}
