package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.telrario.officereader.ui.adapters.SearchItemAdapter;
import net.telrario.officereader.ui.fragments.home.AllDocsFragment;

// Home document list: a pull to refresh rescans with the spinner; an opened file is remembered so its row repaints on return.
public final class FragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener, SearchItemAdapter.OnFileOpenListener {
    public final AllDocsFragment fragment;

    public FragmentRefreshListener(AllDocsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refreshDocuments(true);
    }

    @Override
    public void onFileOpen(String path) {
        fragment.highlightPath = path;
    }
}
