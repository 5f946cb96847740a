package unnamed;

/**
 * Empty TypeToken subclass for byte[], adding no behaviour.
 */
class ByteArrayTypeToken30 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayTypeToken30() {
    }
}
