package unnamed;

/**
 * Concrete AbstractListenableFuture for byte[] results, adding no behaviour.
 */
class ByteArrayQueue extends AbstractListenableFuture<byte[]> {
    ByteArrayQueue() {
    }
}
