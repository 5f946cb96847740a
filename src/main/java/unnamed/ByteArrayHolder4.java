package unnamed;

/** Captures the byte[] type argument. */
class ByteArrayHolder4 extends GenericTypeHolder<byte[]> {}
