/*
 * Builds log-ready summaries for Office document structure failures. safeForLogging checks for
 * nine exception types. If any is found, it swaps the error for a RuntimeException whose message
 * joins this class's suffix with the style-compatibility and limit suffixes; otherwise it returns
 * the error untouched. suffix appends one group of key=value fields for each structure exception
 * it finds, in a fixed order.
 */
package net.telrario.office.system;

import java.util.Arrays;
import java.util.Locale;

import net.telrario.office.util.BiffStructureException;
import net.telrario.office.util.FontReferenceException;
import net.telrario.office.util.LegacyWordStructureException;
import net.telrario.office.util.PowerPointCurrentUserException;
import net.telrario.office.util.SpreadsheetMLException;
import net.telrario.office.util.StyleCompatibilityException;
import net.telrario.office.util.TableRangeException;
import net.telrario.office.util.XlsxPropertyException;
import net.telrario.officereader.utils.UdfDocumentReader;

final class DocumentStructureDiagnostics {

    /**
     * Static helpers only; never instantiated.
     */
    private DocumentStructureDiagnostics() {}

    /**
     * Null becomes "unknown"; any other constant becomes its name lower-cased under Locale.ROOT,
     * so BAD_LENGTH would print as bad_length whatever the default locale.
     */
    private static String label(Enum<?> value) {
        return value == null ? "unknown" : value.name().toLowerCase(Locale.ROOT);
    }

    public static Throwable safeForLogging(Throwable error) {
        // StyleCompatibilityException triggers the replacement here but adds no fields in suffix;
        // its fields come from DocumentStyleCompatibilityDiagnostics instead.
        if (LegacyWordStructureException.find(error) != null
                || BiffStructureException.find(error) != null
                || StyleCompatibilityException.find(error) != null
                || PowerPointCurrentUserException.find(error) != null
                || XlsxPropertyException.find(error) != null
                || FontReferenceException.find(error) != null
                || SpreadsheetMLException.find(error) != null
                || TableRangeException.find(error) != null
                || UdfDocumentReader.UdfReadException.find(error) != null) {
            // The message is the fixed text followed by three suffixes, and this class's own part
            // is empty for failures not classified as PARSE. No cause is attached to the
            // replacement.
            Throwable safe = new RuntimeException("Office document structure failed"
                    + suffix(error)
                    + DocumentStyleCompatibilityDiagnostics.from(error).suffix()
                    + DocumentLimitDiagnostics.from(error).suffix());
            // Keeps at most the first 24 frames of the original trace.
            safe.setStackTrace(Arrays.copyOf(error.getStackTrace(),
                    Math.min(24, error.getStackTrace().length)));
            return safe;
        }
        return error;
    }

    public static String suffix(Throwable error) {
        // Classification always runs with office2007Plus set to true, and anything not classified
        // as PARSE gets no fields at all.
        if (DocumentFailure.classify(error, true) != DocumentFailure.PARSE) return "";
        LegacyWordStructureException legacy =
                LegacyWordStructureException.find(error);
        BiffStructureException biff =
                BiffStructureException.find(error);
        PowerPointCurrentUserException ppt =
                PowerPointCurrentUserException.find(error);
        XlsxPropertyException property = XlsxPropertyException.find(error);
        FontReferenceException font = FontReferenceException.find(error);
        SpreadsheetMLException spreadsheet = SpreadsheetMLException.find(error);
        TableRangeException table = TableRangeException.find(error);
        UdfDocumentReader.UdfReadException udf =
                UdfDocumentReader.UdfReadException.find(error);
        // Several exceptions can be present together and their groups are concatenated. With a
        // BIFF and a table failure, the biff_structure fields come before ";
        // table_range_reason=...".
        String suffix = "";
        if (legacy != null) {
            suffix += "; legacy_word_structure_reason="
                    + legacy.getReason().name().toLowerCase(Locale.ROOT)
                    + "; legacy_word_structure_observed=" + legacy.getObserved()
                    + "; legacy_word_structure_expected=" + legacy.getExpected();
        }
        if (biff != null) {
            suffix += "; biff_structure_reason="
                    + biff.getReason().name().toLowerCase(Locale.ROOT)
                    + "; biff_structure_record_id=" + biff.getRecordId()
                    + "; biff_structure_declared=" + biff.getDeclared()
                    + "; biff_structure_available=" + biff.getAvailable()
                    + "; biff_structure_expected=" + biff.getExpected();
        }
        if (ppt != null) {
            // From here on, enum fields go through label, so a null enum prints as "unknown".
            suffix += "; ppt_current_user_reason=" + label(ppt.getReason())
                    + "; ppt_current_user_observed=" + ppt.getObserved()
                    + "; ppt_current_user_expected=" + ppt.getExpected();
        }
        if (property != null) {
            suffix += "; xlsx_property=" + label(property.getProperty())
                    + "; xlsx_property_reason=" + label(property.getReason())
                    + "; xlsx_property_character_count="
                    + property.getCharacterCount()
                    + "; xlsx_property_first_column="
                    + property.getFirstColumn()
                    + "; xlsx_property_last_column="
                    + property.getLastColumn();
        }
        if (font != null) {
            suffix += "; font_reference_stage=" + label(font.getStage())
                    + "; font_reference_reason=" + label(font.getReason())
                    + "; font_reference_index=" + font.getReferenceIndex()
                    + "; font_reference_count=" + font.getFontCount()
                    + "; font_reference_character_count="
                    + font.getCharacterCount();
        }
        if (spreadsheet != null) {
            suffix += "; spreadsheetml_stage="
                    + label(spreadsheet.getStage())
                    + "; spreadsheetml_reason="
                    + label(spreadsheet.getReason())
                    + "; spreadsheetml_depth=" + spreadsheet.getDepth()
                    + "; spreadsheetml_sheet_count="
                    + spreadsheet.getSheetCount()
                    + "; spreadsheetml_style_count="
                    + spreadsheet.getStyleCount();
        }
        if (table != null) {
            // Table and UDF failures contribute only a reason field.
            suffix += "; table_range_reason=" + label(table.getReason());
        }
        if (udf != null) {
            suffix += "; udf_read_reason=" + label(udf.getReason());
        }
        // Empty when none of the eight checked exceptions is found.
        return suffix;
    }
}
