/*
 * Finds a document row's three text views once and fills them on each bind. Empty detail hides the
 * detail line, and a folder or empty progress hides the progress line. It then builds a spoken
 * description from the full name and the detail and passes it to FileSelectionRow.bindMetadata for
 * selection mode.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.adapters.details.DocumentRowText;
import net.telrario.officereader.ui.selection.FileSelectionRow;

// Writes a document row's texts: name, detail line, reading progress, and the spoken description
// that selection mode reuses.
public final class RowBinder {
    public final View root;
    public final TextView nameView;
    public final TextView detailView;
    public final TextView progressView;

    public RowBinder(View root) {
        this.root = root;
        nameView = root.findViewById(R.id.item_name);
        detailView = root.findViewById(R.id.item_detail);
        // findViewById returns null when the layout has no such view, which is why bind checks
        // progressView before using it.
        progressView = root.findViewById(R.id.item_reading_progress);
    }

    public void bind(DocumentRowText rowText, CharSequence title, CharSequence detail, boolean folder) {
        nameView.setText(title);
        detailView.setText(detail);
        // TextUtils.isEmpty treats null as empty, so both a null and an empty detail hide the
        // line.
        detailView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        if (progressView != null) {
            boolean hasProgress = !folder && !TextUtils.isEmpty(rowText.progress);
            // The text is cleared when hidden, so a recycled row does not keep an older document's
            // progress.
            progressView.setText(hasProgress ? rowText.progress : null);
            progressView.setVisibility(hasProgress ? View.VISIBLE : View.GONE);
        }
        // For example, fullName "Report.docx" with detail "2 MB" gives "Report.docx, 2 MB"; with
        // empty detail it is just "Report.docx".
        CharSequence description = TextUtils.isEmpty(detail) ? rowText.fullName : rowText.fullName + ", " + detail;
        // The same detail and the same description are passed in both the plain and the selected
        // positions.
        FileSelectionRow.bindMetadata(root, detail, detail, description, description);
    }
}
