package unnamed;

class ByteArrayCodecB extends TypeToken<byte[]> {
}
