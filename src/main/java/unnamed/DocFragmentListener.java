package unnamed;

import java.io.File;
import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.ui.adapters.DocItemAdapter;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.fragments.DocFragment;

public final class DocFragmentListener implements FileEventDispatcher.Listener {
    public final DocFragment fragment;

    public DocFragmentListener(DocFragment docFragment) {
        this.fragment = docFragment;
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onFileDeleted(String str) {
        DocItem item = null;
        Object[] objArr = {this.fragment.items, str};
        if (ArgumentGuard.anyNull(objArr)) {
            return;
        }
        ArrayList arrayList = this.fragment.items;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            DocItem candidate = (DocItem) arrayList.get(i);
            if (str.equals(candidate.data)) {
                item = candidate;
                break;
            }
        }
        if (item != null) {
            this.fragment.items.remove(item);
            DocFragment docFragment = this.fragment;
            docFragment.reloadPending = false;
            RecyclerView.Adapter adapter = docFragment.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            DocFragment docFragment2 = this.fragment;
            docFragment2.showEmptyView(docFragment2.items.isEmpty());
        }
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onFileRenamed(String str, String str2) {
        Object[] objArr = {this.fragment.items, str, str2};
        if (ArgumentGuard.anyNull(objArr)) {
            return;
        }
        ArrayList arrayList = this.fragment.items;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            DocItem docItem = (DocItem) arrayList.get(i);
            if (str.equals(docItem.data)) {
                docItem.data = str2;
                File file = new File(str2);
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
        if (this.fragment.getView() == null || !ItemDetails.refreshReadingRow(this.fragment.adapter, this.fragment.items, str)) {
            return;
        }
        this.fragment.reloadPending = false;
    }

    @Override // net.telrario.officereader.events.FileEventDispatcher.Listener
    public final void onThumbnailReady(String str) {
        DocFragment docFragment = this.fragment;
        DocItemAdapter docItemAdapter = docFragment.adapter;
        if (docItemAdapter == null || !docItemAdapter.refreshThumbnail(str)) {
            return;
        }
        docFragment.reloadPending = false;
    }
}
