package unnamed;

class ByteArrayCaptureThird extends GenericTypeHolder<byte[]> {
}
