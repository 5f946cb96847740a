package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.control.WPControl;

import unnamed.ErrorLogger;

/**
 * Renders one page (Word) or slide (presentation) thumbnail off the main thread for the office
 * thumbnail grid and shows it in the holder's image, but only while the holder is still bound to
 * the same load (same generation and page). The page number is one-based; slides are drawn to fit
 * a square of about a third of the screen width. Other controls and failed renders leave the image
 * empty.
 */
public final class OfficeThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final ThumbnailViewOfficeItemAdapter.ItemViewHolder holder;
    private final Context context;
    private final String path;
    private final Controllable controllable;
    private final int pageNumber;
    private final ImageView imageView;
    private final int generation;
    private final int page;

    public OfficeThumbnailLoadTask(ThumbnailViewOfficeItemAdapter.ItemViewHolder holder, Context context, String path,
            Controllable controllable, int pageNumber, ImageView imageView, int generation, int page) {
        this.holder = holder;
        this.context = context;
        this.path = path;
        this.controllable = controllable;
        this.pageNumber = pageNumber;
        this.imageView = imageView;
        this.generation = generation;
        this.page = page;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }
        try {
            if (controllable instanceof WPControl) {
                return ((WPControl) controllable).getThumbnail(pageNumber);
            }
            if (controllable instanceof PGControl) {
                int size = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 3);
                return ((PGControl) controllable).getThumbnail(pageNumber, size);
            }
        } catch (OutOfMemoryError | RuntimeException e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (holder.thumbnailTask != this || holder.generation != generation || holder.boundPosition != page) {
            return;
        }
        holder.thumbnailTask = null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
