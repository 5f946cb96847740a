package unnamed;

/**
 * Concrete AbstractListenableFuture for byte[] results, adding no behaviour.
 */
class ByteArrayCache extends AbstractListenableFuture<byte[]> {
    ByteArrayCache() {
    }
}
