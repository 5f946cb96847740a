// Reads a PDF's outline in the background and hands the flattened entries to its ContentFragment.
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.FragmentActivity;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.model.ContentItem;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.fragments.content.ContentFragment;

/**
 * The execute parameters are ignored. The result is never null: it holds either the outline
 * entries or nothing.
 */
public final class ContentLoadTask extends AsyncTask<Object, Void, List<ContentItem>> {
    private final ContentFragment fragment;
    private final Activity activity;
    private final String filePath;

    public ContentLoadTask(ContentFragment fragment, FragmentActivity activity, String filePath) {
        this.fragment = fragment;
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    protected List<ContentItem> doInBackground(Object... params) {
        ArrayList<ContentItem> items = new ArrayList<>();
        // Without an activity or a path the task returns the empty list and never creates Pdfium.
        if (activity == null || filePath == null) return items;
        PdfiumCore core = new PdfiumCore(activity);
        // The inner finally closes the native document before try-with-resources closes its
        // descriptor.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY)) {
            PdfDocument document = core.newDocument(descriptor);
            try {
                // The outline starts at level 0, and the entries are appended to items.
                ViewPdfActivity.collectBookmarks(items, core.getTableOfContents(document), 0);
            } finally {
                core.closeDocument(document);
            }
        } catch (Exception e) {
            // An unreadable or protected file shows an empty contents list.
            ErrorLogger.log(e);
            // Entries collected before the failure are dropped, so a partial outline is never
            // shown.
            items.clear();
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<ContentItem> items) {
        // The fragment may have been detached, or its view binding released, while the task ran;
        // in that case the result is discarded.
        if (fragment.isAdded() && fragment.binding != null) fragment.setContents(items);
    }
}
