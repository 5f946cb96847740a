package unnamed;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

// A list row's thumbnail view with the Glide request manager and the target of its pending load.
public final class ThumbnailHolder {
    public final ImageView imageView;
    public final RequestManager requestManager;
    public ThumbnailTarget target;

    public ThumbnailHolder(ImageView imageView, RequestManager requestManager) {
        this.imageView = imageView;
        this.requestManager = requestManager;
    }

    // Stops a running load without touching the image already shown.
    public void cancelRequest() {
        if (target != null && target.getRequest() != null) {
            target.getRequest().clear();
        }
    }
}
