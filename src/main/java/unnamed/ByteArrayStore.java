package unnamed;

/**
 * Adds nothing beyond AbstractListenableFuture specialised to byte arrays.
 */
class ByteArrayStore extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayStore() {
    }
}
