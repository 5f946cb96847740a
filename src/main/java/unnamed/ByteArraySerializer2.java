package unnamed;

class ByteArraySerializer2 extends TypeHolder<byte[]> {

}
