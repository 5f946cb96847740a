package unnamed;

class ByteArrayListToken extends hw6<byte[]> {
}
