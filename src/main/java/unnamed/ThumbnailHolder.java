package unnamed;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

// A list row's thumbnail view with the Glide request manager and the target of its pending load.
public final class ThumbnailHolder {
    public final ImageView imageView;
    public final RequestManager requestManager;
    public ThumbnailTarget target;
    // The target whose thumbnail the view shows now.
    public ThumbnailTarget currentTarget;

    public ThumbnailHolder(ImageView imageView, RequestManager requestManager) {
        this.imageView = imageView;
        this.requestManager = requestManager;
    }

    // Stops and releases a pending load.
    public void cancelRequest() {
        ThumbnailTarget pending = target;
        if (pending != null) {
            target = null;
            requestManager.clear(pending);
        }
    }
}
