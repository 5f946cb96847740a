/*
 * Loads images into ImageViews through Glide, either from a URI or from a document's thumbnail
 * file exposed through the app's file provider. The thumbnail load also sets a placeholder
 * drawable chosen from the name. clear empties Glide's disk cache.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.ThumbnailManager;

import unnamed.AppLogger;
import unnamed.ErrorLogger;

public final class GlideUtil {
  public static final GlideUtil INSTANCE = new GlideUtil();

  public final void load(Context context, Uri uri, ImageView imageView) {
    // Each getClass call on an argument throws NullPointerException when that argument is null,
    // before any work is done.
    uri.getClass();
    imageView.getClass();
    if (context == null) {
      return;
    }
    // Local thumbnails are rewritten in place, so Glide keeps no disk copy of them.
    Glide.with(context).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
  }

  public final void clear(Context context) {
    context.getClass();
    Glide glide = Glide.get(context);
    // The disk cache may only be cleared off the main thread.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      glide.clearDiskCache();
      return;
    }
    // On the main thread nothing is cleared, and the call is reported through AppLogger.fail.
    AppLogger.fail("You must call this method on a background thread");
  }

  public static final void load(Context context, String sourcePath, ImageView imageView) {
    imageView.getClass();
    try {
      context.getClass();
      File file = new File(ThumbnailManager.getThumbnailFilePath(context, sourcePath));
      String authority = context.getString(R.string.app_file_provider);
      Uri uri =
          FileProvider.getUriForFile(context, authority, file);
      uri.getClass();
      Context viewContext = imageView.getContext();
      viewContext.getClass();
      Drawable drawable;
      // A null name looks up the placeholder with an empty string.
      if (sourcePath == null) {
        drawable = DrawableUtils.getDrawable(viewContext, "");
      } else {
        drawable = DrawableUtils.getDrawable(viewContext, sourcePath);
      }
      Glide.with(context)
          .load(uri)
          .placeholder(drawable)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .into(imageView);
    } catch (Exception e) {
      // Any exception is logged and the load is skipped.
      ErrorLogger.log(e);
    }
  }

}
