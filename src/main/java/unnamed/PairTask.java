/* After a list thumbnail replaced another in its view, releases the one it replaced (kind 4). */
package unnamed;

import com.bumptech.glide.Glide;

public final class PairTask implements Runnable {
    public final ThumbnailTarget current;
    public final ThumbnailTarget previous;
    public final byte kind;

    public PairTask(ThumbnailTarget current, ThumbnailTarget previous, byte kind) {
        this.current = current;
        this.previous = previous;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (previous != current) Glide.with(current.loader.imageView).clear(previous);
    }
}
