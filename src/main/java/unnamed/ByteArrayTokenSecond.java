package unnamed;

class ByteArrayTokenSecond extends GenericTypeHolder<byte[]> {}
