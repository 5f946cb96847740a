/*
 * Collects the localized strings used by the web-based code editor into one JSONObject keyed by
 * the names its page reads. It also maps line-ending summary values to localized text. create
 * pairs two parallel arrays by index and then adds the remaining keys one by one.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import net.telrario.officereader.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class CodeEditorLabels {
    public static JSONObject create(Context context) throws JSONException {
        // keys[i] is labelled with resources[i], so both arrays must keep the same length and
        // order. Inserting into one array without the other shifts every later label, and a
        // shorter resources array throws ArrayIndexOutOfBoundsException.
        final String[] keys = {
                "source", "preview", "structure", "staticPreview", "noExecution",
                "formatValid", "formatInvalid", "highlightOnly", "noStructure",
                "searchPlaceholder", "next", "close", "format", "indent", "comment", "closeTag", "structureAction",
                "line", "column", "find", "formatUnavailable", "analysisUnavailable", "formattingFailed",
                "undoEmpty", "redoEmpty", "matchingEmpty", "changed", "structureUnavailable", "undo", "redo",
                "type", "wordWrap", "tab", "plainText", "commentUnavailable", "closeTagHint",
                "indentWidth", "position", "saved", "saving"
        };
        // Some resources are reused for several keys: code_edit_structure serves both "structure"
        // and "structureAction", and code_edit_indent serves both "indent" and "tab".
        final int[] resources = {
                R.string.code_edit_source, R.string.tablet_preview_title, R.string.code_edit_structure, R.string.code_edit_static_preview,
                R.string.code_edit_no_execution, R.string.code_edit_format_valid, R.string.code_edit_format_invalid,
                R.string.code_edit_highlight_only, R.string.code_edit_no_structure, R.string.md_search_hint, R.string.md_search_next,
                R.string.lbl_close, R.string.code_edit_format, R.string.code_edit_indent, R.string.code_edit_comment,
                R.string.code_edit_close_tag, R.string.code_edit_structure, R.string.code_edit_line, R.string.code_edit_column,
                R.string.lbl_search, R.string.code_edit_format_unavailable, R.string.code_edit_analysis_unavailable,
                R.string.code_edit_format_failed, R.string.md_edit_undo_empty, R.string.code_edit_redo_empty, R.string.msg_no_result_found,
                R.string.md_edit_unsaved, R.string.code_edit_structure_unavailable, R.string.md_edit_undo, R.string.code_edit_redo,
                R.string.code_edit_type, R.string.code_edit_word_wrap, R.string.code_edit_indent, R.string.lbl_text,
                R.string.code_edit_comment_unavailable, R.string.code_edit_close_tag_hint,
                R.string.code_edit_indent_width, R.string.code_edit_position, R.string.md_edit_saved, R.string.md_edit_saving
        };

        final JSONObject labels = new JSONObject();
        for (int i = 0; i < keys.length; ++i) {
            // getText followed by toString drops any styling spans and keeps only the plain text.
            labels.put(keys[i], context.getText(resources[i]).toString());
        }
        // These keys are added after the loop. JSONObject.put replaces an existing value, so
        // reusing a loop key here would silently overwrite it.
        labels.put("replace", context.getString(R.string.text_edit_replace));
        labels.put("replacementHint", context.getString(R.string.text_edit_replacement_hint));
        labels.put("replaceOne", context.getString(R.string.text_edit_replace_one));
        labels.put("deleteOne", context.getString(R.string.text_edit_delete_one));
        labels.put("previous", context.getString(R.string.md_search_previous));
        // "findQueryHint" reuses lbl_search, the same string as "find", and "findInDocument"
        // reuses md_search_hint, the same string as "searchPlaceholder".
        labels.put("findQueryHint", context.getString(R.string.lbl_search));
        labels.put("findInDocument", context.getString(R.string.md_search_hint));
        labels.put("findInSection", context.getString(R.string.large_edit_find_in_section));
        labels.put("sectionPrev", context.getString(R.string.large_edit_previous));
        labels.put("sectionNext", context.getString(R.string.large_edit_next));
        labels.put("sectionJump", context.getString(R.string.large_edit_jump));
        return labels;
    }

    /**
     * Only the exact strings "Mixed" and "None" are translated. Any other value, such as "LF",
     * passes through unchanged, and null becomes an empty string.
     */
    public static String lineEnding(Context context, String value) {
        if ("Mixed".equals(value)) {
            return context.getString(R.string.code_edit_line_endings_mixed);
        }
        if ("None".equals(value)) {
            return context.getString(R.string.code_edit_line_endings_none);
        }
        return value == null ? "" : value;
    }
}
