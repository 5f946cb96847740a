package unnamed;

class ByteArrayHolder8 extends hw6<byte[]> {
}
