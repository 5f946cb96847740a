package unnamed;

class BytePayloadFourth extends TypeHolder<byte[]> {
}
