package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

// A Glide target on a row's thumbnail view; clearing it cancels the view's pending image load.
public final class ThumbnailClearTarget extends CustomViewTarget<ImageView, Drawable> {

    public ThumbnailClearTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
