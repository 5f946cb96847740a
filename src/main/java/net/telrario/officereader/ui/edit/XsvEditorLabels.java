/*
 * Builds a JSONObject of UI label strings, pairing each key with the localized resource text at
 * the same index.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import net.telrario.officereader.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class XsvEditorLabels {
    public static JSONObject create(Context context) throws JSONException {
        // names and ids are parallel arrays of 31 entries each: the key at index i takes the
        // string for ids[i], so an entry added or removed in one must be matched at the same
        // position in the other.
        String[] names = {"title", "cell", "rowsColumns", "selectedRow", "addRow", "addColumn",
                "nextCell", "delimiterComma", "delimiterTab", "firstRowHeader", "grid",
                "rowDetails", "undo", "redo", "saved", "saving", "changed", "close",
                "cellValue", "reviewTitle", "reviewCount", "reviewEmpty", "reviewRevert",
                "reviewMore", "reviewBefore", "reviewAfter", "reviewStructure",
                "reviewUnavailable", "reviewFormatting", "reviewMissing", "reviewBlank"};
        // Several keys borrow strings from other screens, such as undo, saved and close; "changed"
        // maps to the unsaved text and "reviewBlank" to the sheet's empty-cell text.
        int[] ids = {R.string.xsv_edit_title, R.string.xsv_edit_cell,
                R.string.xsv_edit_rows_columns, R.string.xsv_edit_selected_row,
                R.string.xsv_edit_add_row, R.string.xsv_edit_add_column,
                R.string.xsv_edit_next_cell, R.string.xsv_edit_delimiter_comma,
                R.string.xsv_edit_delimiter_tab, R.string.xsv_edit_first_row_header,
                R.string.xsv_edit_grid, R.string.xsv_edit_row_details, R.string.md_edit_undo,
                R.string.code_edit_redo, R.string.md_edit_saved, R.string.md_edit_saving,
                R.string.md_edit_unsaved, R.string.lbl_close, R.string.xsv_edit_cell_value,
                R.string.xsv_edit_review_title, R.string.xsv_edit_review_count,
                R.string.xsv_edit_review_empty, R.string.xsv_edit_review_revert,
                R.string.xsv_edit_review_more, R.string.xsv_edit_review_before,
                R.string.xsv_edit_review_after, R.string.xsv_edit_review_structure,
                R.string.xsv_edit_review_unavailable, R.string.xsv_edit_review_formatting,
                R.string.xsv_edit_review_missing, R.string.sheet_empty_cell};
        JSONObject labels = new JSONObject();
        // The bound is names.length, so a key without a matching id throws
        // ArrayIndexOutOfBoundsException, while surplus ids are silently ignored.
        for (int i = 0; i < names.length; i++) {
            // getText may return styled text; toString keeps only the characters. A repeated key
            // would overwrite the earlier value.
            labels.put(names[i], context.getText(ids[i]).toString());
        }
        return labels;
    }
}
