/*
 * A selectable text row for LargeTextReader. The constructor makes it full width with wrapped
 * height and 16 dp side padding, and sets a highlight colour and a selection callback. onMeasure
 * trims the empty last line left by a trailing newline. When plainText contains a carriage return,
 * copy puts the matching range of plainText on the clipboard instead of the shown text.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Layout;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.text.LargeTextReader;

public final class ReaderTextView extends AppCompatTextView {
    public final LargeTextReader reader;
    public boolean trailingNewline;
    /**
     * Starts empty, so the custom copy path stays off until a caller stores text containing a
     * carriage return here.
     */
    public String plainText = "";

    public ReaderTextView(LargeTextReader reader, ViewGroup parent) {
        super(parent.getContext());
        this.reader = reader;
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setIncludeFontPadding(false);
        setPadding(reader.dpToPx(16), 0, reader.dpToPx(16), 0);
        setTextDirection(1);
        setBreakStrategy(0);
        setTextIsSelectable(true);
        setHighlightColor(getContext().getColor(R.color.txt_selection_highlight));
        setCustomSelectionActionModeCallback(new SelectionActionCallback(this));
    }

    @Override
    public final void onMeasure(int w, int h) {
        super.onMeasure(w, h);
        Layout layout = getLayout();
        // Applies only when trailingNewline is set and there are at least two lines, because the
        // empty last line must follow real text.
        if (trailingNewline && layout != null && layout.getLineCount() >= 2) {
            int last = layout.getLineCount() - 1;
            if (layout.getLineStart(last) == length()) {
                int bottom = layout.getLineTop(last)
                        + getCompoundPaddingTop()
                        + getCompoundPaddingBottom();
                setMeasuredDimension(getMeasuredWidth(), bottom);
            }
        }
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.copy
                && hasSelection()
                && plainText.indexOf('\r') >= 0) {
            // Selection offsets can come in either order, so min and max give a forward range;
            // they are used as plainText indices, which assumes plainText lines up with the
            // displayed text.
            int start = Math.min(getSelectionStart(), getSelectionEnd());
            int end = Math.max(getSelectionStart(), getSelectionEnd());
            ClipboardManager clipboard =
                    getContext().getSystemService(ClipboardManager.class);
            if (clipboard != null
                    && start >= 0
                    && end <= plainText.length()) {
                clipboard.setPrimaryClip(ClipData.newPlainText("",
                        plainText.substring(start, end)));
                // Returning true after clearing the selection keeps the framework from copying a
                // second time.
                reader.clearSelection();
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
