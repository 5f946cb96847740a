/*
 * Forwards list callbacks to AllDocsFragment. A refresh reloads the fragment's documents with the
 * flag set to true. Opening a file only records its path on the fragment and opens nothing itself.
 */
package unnamed;

import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.fragments.home.AllDocsFragment;

public final class FileOpenCallbacks implements SearchItemAdapter.OnFileOpenListener, RefreshListener {
    public final AllDocsFragment fragment;

    public FileOpenCallbacks(AllDocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        this.fragment.refreshDocuments(true);
    }

    @Override
    public final void onFileOpen(String filePath) {
        AllDocsFragment fragment = this.fragment;
        fragment.highlightPath = filePath;
    }
}
