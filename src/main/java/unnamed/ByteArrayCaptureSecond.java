package unnamed;

class ByteArrayCaptureSecond extends GenericTypeHolder<byte[]> {
}
