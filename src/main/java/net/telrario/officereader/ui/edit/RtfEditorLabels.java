/*
 * Collects the RTF editor's user-visible strings into one JSONObject keyed by short names,
 * resolving each from Android string resources for the current locale. keys and ids are parallel
 * arrays: the string at ids[i] is stored under keys[i], so an entry added or moved in one array
 * must be matched at the same position in the other.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;

import net.telrario.officereader.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class RtfEditorLabels {
    public static JSONObject create(Context context) throws JSONException {
        String[] keys = {"title", "empty", "readonly", "format", "paragraph", "fontSize",
                "alignLeft", "alignCenter", "alignRight", "alignDistribute", "finish", "bold",
                "italic", "underline", "bullet", "undo", "redo", "lineSpacing", "spacingCompact",
                "spacingStandard", "spacingRelaxed", "color", "colorDefault", "saved", "saving",
                "changed", "selection", "image", "close", "cancel", "apply", "preview",
                "currentValue", "mixed", "directInput", "decrease", "increase", "invalidValue"};
        // Several labels reuse strings from other editors' resources, e.g. "finish" reads
        // hwp_edit_done and "redo" reads code_edit_redo.
        int[] ids = {R.string.rtf_edit_title, R.string.rtf_edit_empty, R.string.rtf_edit_readonly,
                R.string.rtf_edit_format, R.string.rtf_edit_paragraph, R.string.rtf_edit_font_size,
                R.string.html_edit_align_left, R.string.html_edit_align_center,
                R.string.html_edit_align_right, R.string.hwp_edit_align_distribute, R.string.hwp_edit_done, R.string.md_edit_bold,
                R.string.md_edit_italic, R.string.html_edit_underline, R.string.md_edit_list,
                R.string.md_edit_undo, R.string.code_edit_redo, R.string.rtf_edit_line_spacing,
                R.string.rtf_edit_spacing_compact, R.string.rtf_edit_spacing_standard,
                R.string.rtf_edit_spacing_relaxed, R.string.rtf_edit_color,
                R.string.rtf_edit_color_default, R.string.md_edit_saved, R.string.md_edit_saving,
                R.string.md_edit_unsaved, R.string.rtf_edit_selection, R.string.md_edit_image,
                R.string.lbl_close, R.string.lbl_cancel, R.string.theme_picker_apply,
                R.string.tablet_preview_title, R.string.hwp_edit_current_value,
                R.string.hwp_edit_mixed, R.string.hwp_edit_direct_input,
                R.string.hwp_edit_decrease_value, R.string.hwp_edit_increase_value,
                R.string.hwp_edit_invalid_value};
        JSONObject labels = new JSONObject();
        for (int index = 0; index < keys.length; index++) {
            // getText may return styled text; toString keeps only the characters. Extra ids beyond
            // keys.length are ignored, while fewer ids than keys throws
            // ArrayIndexOutOfBoundsException.
            labels.put(keys[index], context.getText(ids[index]).toString());
        }
        return labels;
    }
}
