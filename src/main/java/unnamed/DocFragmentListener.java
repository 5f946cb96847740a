/*
 * Each callback works on the fragment's own docItems list and adapter, matching rows by comparing
 * the event path with DocItem.data. When a row changes in place, the adapter is notified and
 * reloadPending is set to false. Events for paths that match no row leave everything untouched,
 * including reloadPending.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.fragments.DocFragment;

/**
 * Keeps a document tab's list in step with file events: a deleted file leaves the list, a renamed
 * one takes its new path and name, reading progress and thumbnails refresh their rows.
 */
public final class DocFragmentListener implements FileEventDispatcher.Listener {
    public final DocFragment fragment;

    public DocFragmentListener(DocFragment docFragment) {
        this.fragment = docFragment;
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onFileDeleted(String str) {
        DocItem item = null;
        // With no list or no path there is nothing to match, so the event is dropped.
        if (this.fragment.docItems == null || str == null) {
            return;
        }
        ArrayList arrayList = this.fragment.docItems;
        int size = arrayList.size();
        // The scan stops at the first match, so if two items share a path, only one of them is
        // removed per event.
        for (int i = 0; i < size; i++) {
            DocItem candidate = (DocItem) arrayList.get(i);
            if (str.equals(candidate.data)) {
                item = candidate;
                break;
            }
        }
        if (item != null) {
            this.fragment.docItems.remove(item);
            DocFragment docFragment = this.fragment;
            docFragment.reloadPending = false;
            RecyclerView.Adapter adapter = docFragment.adapter;
            if (adapter != null) {
                // notifyDataSetChanged redraws the whole list rather than only the removed
                // position.
                adapter.notifyDataSetChanged();
            }
            DocFragment docFragment2 = this.fragment;
            // The empty view appears when this removal left the list empty, for example after
            // deleting the only remaining item.
            docFragment2.setEmptyViewVisible(docFragment2.docItems.isEmpty());
        }
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onFileRenamed(String str, String str2) {
        if (this.fragment.docItems == null || str == null || str2 == null) {
            return;
        }
        ArrayList arrayList = this.fragment.docItems;
        int size = arrayList.size();
        // Only the first item with the old path is rewritten, and the adapter is refreshed once
        // before returning.
        for (int i = 0; i < size; i++) {
            DocItem docItem = (DocItem) arrayList.get(i);
            if (str.equals(docItem.data)) {
                docItem.data = str2;
                File file = new File(str2);
                // File name, title and display name all become the last segment of the new path,
                // so "/docs/old.pdf" renamed to "/docs/new.pdf" shows as "new.pdf".
                docItem.fileName = file.getName();
                docItem.title = file.getName();
                docItem.setDisplayName(file.getName());
                this.fragment.reloadPending = false;
                RecyclerView.Adapter adapter = this.fragment.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
        }
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onReadingProgressChanged(String str, String str2) {
        // Without a view there are no rows to refresh; refreshReadingRow's result decides whether
        // a row changed and reloadPending is cleared.
        if (this.fragment.getView() == null || !ItemDetails.refreshReadingRow(this.fragment.adapter, this.fragment.docItems, str)) {
            return;
        }
        this.fragment.reloadPending = false;
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onThumbnailReady(String str) {
        DocFragment docFragment = this.fragment;
        DocItemAdapter docItemAdapter = docFragment.adapter;
        // refreshThumbnail reports whether a row for this path was refreshed; false leaves
        // reloadPending as it was.
        if (docItemAdapter == null || !docItemAdapter.refreshThumbnail(str)) {
            return;
        }
        docFragment.reloadPending = false;
    }
}
