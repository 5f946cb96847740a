package unnamed;

/**
 * Concrete AbstractListenableFuture for byte[] results, adding no behaviour.
 */
class ByteArrayQueue extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayQueue() {
    }
}
