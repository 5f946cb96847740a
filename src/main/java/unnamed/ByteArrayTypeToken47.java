package unnamed;

/**
 * Empty TypeToken subclass for byte[], adding no behaviour.
 */
class ByteArrayTypeToken47 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayTypeToken47() {
    }
}
