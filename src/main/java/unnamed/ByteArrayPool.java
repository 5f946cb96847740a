package unnamed;

class ByteArrayPool extends com.google.gson.reflect.TypeToken<byte[]>
{
}
