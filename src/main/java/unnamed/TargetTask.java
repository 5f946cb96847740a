/* Releases a list thumbnail's Glide request on the main thread: kind 0 after it failed, 1 when its result came too late. */
package unnamed;

import com.bumptech.glide.Glide;

public final class TargetTask implements Runnable {
    public final ThumbnailTarget target;
    public final byte kind;

    public TargetTask(ThumbnailTarget target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Glide.with(target.loader.imageView).clear(target);
    }
}
