package unnamed;

/**
 * Declares a TypeToken subclass for byte arrays with an empty constructor.
 */
class ByteArrayTypeAdapter4 extends com.google.gson.reflect.TypeToken<byte[]> {
    public ByteArrayTypeAdapter4() {}
}
