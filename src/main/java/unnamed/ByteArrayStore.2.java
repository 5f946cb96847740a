package unnamed;

/**
 * Concrete AbstractListenableFuture for byte[] results, adding no behaviour.
 */
class ByteArrayStore extends AbstractListenableFuture<byte[]> {
    ByteArrayStore() {
    }
}
