/*
 * Builds the label table handed to the notebook editor as a JSON object, pairing each key with the
 * localized text of the string resource at the same index.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import net.telrario.officereader.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class IpynbEditorLabels {
    public static JSONObject create(Context context) throws JSONException {
        String[] keys = new String[] {"code", "markdown", "savedOutput", "previousOutput", "noOutput", "cellPosition", "cells", "editOnly", "source", "undo", "redo", "saved", "saving", "changed", "close", "tools", "previousCell", "nextCell"};
        // The ids array must stay in step with keys: entry i of ids supplies the text for key i,
        // so adding, removing or reordering one array without the other mislabels entries or, if
        // ids is shorter, throws ArrayIndexOutOfBoundsException.
        int[] ids = new int[] {R.string.ipynb_edit_code, R.string.ipynb_edit_markdown, R.string.ipynb_edit_saved_output, R.string.ipynb_edit_previous_output, R.string.ipynb_edit_no_output, R.string.ipynb_edit_cell_position, R.string.ipynb_edit_cells, R.string.ipynb_edit_only, R.string.ipynb_edit_source, R.string.md_edit_undo, R.string.code_edit_redo, R.string.md_edit_saved, R.string.md_edit_saving, R.string.md_edit_unsaved, R.string.lbl_close, R.string.ipynb_edit_title, R.string.ipynb_edit_previous_cell, R.string.ipynb_edit_next_cell};
        JSONObject value = new JSONObject();
        // getText may return styled text; toString keeps only its plain characters.
        for (int index = 0; index < keys.length; index++) value.put(keys[index], context.getText(ids[index]).toString());
        return value;
    }
}
