package unnamed;

/**
 * Concrete AbstractListenableFuture for byte[] results, adding no behaviour.
 */
class ByteArrayCache extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayCache() {
    }
}
