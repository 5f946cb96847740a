package unnamed;

class ByteArrayHolder10 extends CapturedType<byte[]> {
    ByteArrayHolder10() {
    }
}
