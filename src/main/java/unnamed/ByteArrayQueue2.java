package unnamed;

class ByteArrayQueue2 extends TypeToken<byte[]> {

}
