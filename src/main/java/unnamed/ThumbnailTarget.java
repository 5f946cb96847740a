/*
 * Receives one Glide load of a file's thumbnail and shows it in its holder's image view, keeping
 * the holder's two slots consistent: target is the pending load and currentTarget is the one on
 * screen. Only the pending target may display its result, and a finished load moves into
 * currentTarget and hands the target it replaced to a posted task. Failures and stale results are
 * passed to tasks posted to the view. Clearing removes the image only if it is still this
 * target's.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import net.telrario.officereader.ui.views.DocumentThumbnailView;

/** Glide target of one list thumbnail (320 × 320), delivered to its ThumbnailHolder's view. */
public final class ThumbnailTarget extends CustomTarget<Drawable> {
   public final ThumbnailHolder loader;
   public final File file;
   public final String cacheKey;
   public Drawable thumbnail;

   public ThumbnailTarget(ThumbnailHolder loader, File file, String cacheKey) {
      super(320, 320);
      this.loader = loader;
      this.file = file;
      this.cacheKey = cacheKey;
   }

   @Override
   public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
      Drawable drawable = resource;
      ThumbnailHolder loader = this.loader;
      // this target is no longer the pending request of the loader
      if (loader.target != this) {
         loader.imageView.post(new TargetTask(this, (byte) 1));
         // The result is not shown; TargetTask kind 1 runs later on the view's message queue.
         return;
      }
      ThumbnailTarget previous = loader.currentTarget;
      this.thumbnail = drawable;
      loader.currentTarget = this;
      loader.target = null;
      ImageView imageView = loader.imageView;
      if (imageView instanceof DocumentThumbnailView) {
         ((DocumentThumbnailView) imageView).setThumbnailDrawable(drawable);
      } else {
         imageView.setImageDrawable(drawable);
      }
      // Once the new drawable is on screen, the replaced target is passed together with this one
      // to a posted task.
      if (previous != null) {
         loader.imageView.post(new PairTask(this, previous, (byte) 4));
      }
   }

   @Override
   public final void onLoadFailed(Drawable errorDrawable) {
      ThumbnailHolder loader = this.loader;
      if (loader.target == this) {
         loader.target = null;
      }
      loader.imageView.post(new TargetTask(this, (byte) 0));
   }

   @Override
   public final void onLoadCleared(Drawable placeholder) {
      ThumbnailHolder loader = this.loader;
      if (loader.target == this) {
         loader.target = null;
      }
      if (loader.currentTarget == this) {
         loader.currentTarget = null;
         // The image is removed only if the view still shows this target's drawable, so a newer
         // image stays.
         if (loader.imageView.getDrawable() == this.thumbnail) {
            loader.imageView.setImageDrawable(null);
         }
      }
      this.thumbnail = null;
   }
}
