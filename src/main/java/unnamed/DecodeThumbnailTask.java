/* Re-posts a thumbnail decode request to the main thread, where the loader's request state lives. */
package unnamed;

public final class DecodeThumbnailTask implements Runnable {
    public final ThumbnailLoader loader;
    public final int index;
    public final long requestId;
    public final String value;

    public DecodeThumbnailTask(ThumbnailLoader loader, int index, long requestId, String value) {
        this.loader = loader;
        this.index = index;
        this.requestId = requestId;
        this.value = value;
    }

    @Override
    public final void run() {
        loader.decodeThumbnail(index, requestId, value);
    }
}
