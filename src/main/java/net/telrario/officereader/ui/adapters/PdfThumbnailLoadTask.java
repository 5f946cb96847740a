/*
 * Wraps the PDF page thumbnail task so that a finished bitmap is applied only while the adapter
 * holder that started it still shows the same binding. A recycled or rebound holder therefore
 * drops stale results.
 */
package net.telrario.officereader.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import net.telrario.officereader.tasks.thumbnailview.SetPDFThumbNailTask;

import unnamed.PdfFile;

public final class PdfThumbnailLoadTask extends SetPDFThumbNailTask {
    public final ThumbnailViewPDFItemAdapter.ItemViewHolder holder;
    public final int generation;
    public final int index;

    public PdfThumbnailLoadTask(ThumbnailViewPDFItemAdapter.ItemViewHolder holder, Context context, String filePath, PdfFile pdfFile, int pageNumber, ImageView imageView, int generation, int index) {
        super(context, filePath, pdfFile, pageNumber, imageView);
        this.holder = holder;
        this.generation = generation;
        this.index = index;
    }

    // Only deliver the bitmap if the holder still belongs to this task's binding.
    @Override
    public final void onPostExecute(Bitmap result) {
        // For example, a task made for generation 3 and index 7 is dropped once the holder moves
        // to index 9, moves to generation 4, or holds another task.
        if (!isCancelled() && holder.thumbnailTask == this && holder.generation == generation && holder.boundPosition == index) {
            super.onPostExecute(result);
        }
    }
}
