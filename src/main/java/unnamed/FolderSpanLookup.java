/*
 * Tells a grid how many columns each folder item spans by asking the results layout's current
 * adapter.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.FolderResultsLayout;

public final class FolderSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final FolderResultsLayout resultsLayout;

    public FolderSpanLookup(FolderResultsLayout resultsLayout) {
        this.resultsLayout = resultsLayout;
    }

    @Override
    public int getSpanSize(int position) {
        FolderAdapter folderAdapter = resultsLayout.getFolderAdapter();
        // A missing adapter or a position at or past its item count gets a single span, so the
        // adapter is never asked about an item it does not have.
        return folderAdapter != null && position < folderAdapter.getItemCount() ? folderAdapter.getSpanSize(position) : 1;
    }
}
