package unnamed;

class ByteArrayPool extends TypeCapture<byte[]>
{
}
