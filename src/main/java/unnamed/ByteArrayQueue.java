package unnamed;

class ByteArrayQueue extends hw6<byte[]> {
}
