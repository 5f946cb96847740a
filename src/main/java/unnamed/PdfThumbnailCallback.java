/* Shows a PDF list thumbnail when it arrives, if the row still waits for it: 0 a document list row, 1 a search row. */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;

import java.util.function.Consumer;

import net.telrario.officereader.tasks.PdfThumbnailRequests;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.adapters.SearchItemAdapter;

public final class PdfThumbnailCallback implements Consumer<PdfThumbnailRequests.Result> {
    public final Object holder;
    public final int generation;
    public final String path;
    public final byte kind;

    public PdfThumbnailCallback(Object holder, int generation, String path, byte kind) {
        this.holder = holder;
        this.generation = generation;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public final void accept(PdfThumbnailRequests.Result result) {
        ImageView image;
        View lock;
        RequestManager glide;
        if (kind == 0) {
            DocItemAdapter.ItemViewHolder row = (DocItemAdapter.ItemViewHolder) holder;
            // A later load or cancel raised the generation: the result is stale.
            if (row.loadGeneration != generation) return;
            row.pdfRequest = null;
            image = row.thumbnailView;
            lock = row.lockIcon;
            glide = row.thumbnailTarget.requestManager;
        } else {
            SearchItemAdapter.ItemViewHolder row = (SearchItemAdapter.ItemViewHolder) holder;
            if (row.generation != generation) return;
            row.thumbnailRequest = null;
            image = row.binding.itemImageview;
            lock = row.binding.itemLockImageview;
            glide = row.thumbnailHolder.requestManager;
        }
        if (result == null || !path.equals(image.getTag())) return;
        if (result.locked) {
            lock.setVisibility(View.VISIBLE);
        } else if (result.file != null) {
            // The signature keys Glide's cache, so a rebuilt thumbnail is not served stale.
            glide.load(result.file).signature(new ObjectKey(result.signature)).into(image);
        }
    }
}
