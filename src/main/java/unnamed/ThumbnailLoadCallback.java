// Result of one XDW thumbnail load for a list holder: shown only while the holder still has the same binding.
package unnamed;

import android.graphics.Bitmap;

import java.util.function.Consumer;

import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;

public final class ThumbnailLoadCallback implements Consumer<Bitmap> {
    public final ThumbnailViewXdwItemAdapter.ItemViewHolder holder;
    public final int generation;
    public final int position;

    public ThumbnailLoadCallback(ThumbnailViewXdwItemAdapter.ItemViewHolder holder, int generation, int position) {
        this.holder = holder;
        this.generation = generation;
        this.position = position;
    }

    @Override
    public void accept(Bitmap bitmap) {
        ThumbnailViewXdwItemAdapter.ItemViewHolder h = holder;
        if (h.generation != generation || !h.attached || h.boundPosition != position) {
            // A stale result is dropped; the bitmap belongs to nobody else.
            if (bitmap != null) bitmap.recycle();
            return;
        }
        h.loading = false;
        h.cancelTask = null;
        if (bitmap == null) {
            h.failed = true;
            return;
        }
        h.binding.itemImageview.setImageBitmap(bitmap);
    }
}
