package unnamed;

class ByteArraySerializer3 extends TypeHolder<byte[]> {

}
