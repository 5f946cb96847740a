package unnamed;

class ByteArrayCapture extends GenericTypeHolder<byte[]> {
    public ByteArrayCapture() {
    }
}
