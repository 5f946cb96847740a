package unnamed;

/**
 * Declares a TypeToken subclass for byte arrays with an empty constructor.
 */
class ByteArrayTypeToken59 extends com.google.gson.reflect.TypeToken<byte[]> {
    public ByteArrayTypeToken59() {}
}
