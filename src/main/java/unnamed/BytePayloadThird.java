package unnamed;

class BytePayloadThird extends TypeHolder<byte[]> {
}
