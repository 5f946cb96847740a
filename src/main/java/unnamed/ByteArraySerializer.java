package unnamed;

class ByteArraySerializer extends TypeHolder<byte[]> {

}
