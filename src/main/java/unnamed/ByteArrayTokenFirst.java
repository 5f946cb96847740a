package unnamed;

class ByteArrayTokenFirst extends GenericTypeHolder<byte[]> {}
