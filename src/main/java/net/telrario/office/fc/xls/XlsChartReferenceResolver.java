/*
 * Turns a chart's BIFF sheet subscript into a sheet of the same workbook, using the
 * InternalWorkbook index lookup and then checking that the sheet is usable. The Use value decides
 * which unresolved cases return null instead of throwing. Every other failure is an
 * XlsChartReferenceException carrying a reason, the subscript, the resolved index (-1 if none) and
 * the workbook's sheet count.
 */
package net.telrario.office.fc.xls;

import org.apache.poi.hssf.model.InternalWorkbook;
import net.telrario.office.ss.model.XLSModel.ASheet;
import net.telrario.office.ss.model.XLSModel.AWorkbook;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.util.XlsChartReferenceException;

/**
 * XLS-specific bridge from BIFF worksheet subscripts to a sheet object.
 */
public final class XlsChartReferenceResolver {
    private XlsChartReferenceResolver() {}

    enum Use {
        REQUIRED,
        OPTIONAL_LINE_CAPTION,
        OPTIONAL_BAR_CAPTION,
        EXTERNAL_ONLY_BAR_CAPTION,
        DIRECT_BAR_VALUES;

        /**
         * Passed to the index lookup as its allow-missing flag; REQUIRED and
         * EXTERNAL_ONLY_BAR_CAPTION pass false.
         */
        public boolean acceptsMissingInternalTarget() {
            return this == OPTIONAL_LINE_CAPTION
                    || this == OPTIONAL_BAR_CAPTION
                    || this == DIRECT_BAR_VALUES;
        }
    }

    public static Sheet resolve( ASheet context, int subscript, Use use )
    {
        Workbook owner = context == null ? null : context.getWorkbook();
        // With no workbook, count is 0 and is only used in the thrown exception.
        int count = owner == null ? 0 : owner.getSheetCount();
        if (!(owner instanceof AWorkbook))
        {
            throw new XlsChartReferenceException(
                    XlsChartReferenceException.Reason.INVALID_REFERENCE,
                    subscript, -1, count);
        }
        AWorkbook workbook = (AWorkbook) owner;
        InternalWorkbook internalWorkbook = workbook.getInternalWorkbook();
        if (internalWorkbook == null)
        {
            throw new XlsChartReferenceException(
                    XlsChartReferenceException.Reason.INVALID_REFERENCE,
                    subscript, -1, count);
        }
        int target;
        try
        {
            target = internalWorkbook.resolveInternalChartSheetIndex(
                    subscript, use.acceptsMissingInternalTarget());
        }
        catch (XlsChartReferenceException error)
        {
            // Only the two bar-caption uses turn an EXTERNAL_WORKBOOK error into a null result;
            // for example, EXTERNAL_ONLY_BAR_CAPTION with any other reason is rethrown unchanged.
            if (use == Use.OPTIONAL_BAR_CAPTION
                    || use == Use.EXTERNAL_ONLY_BAR_CAPTION)
            {
                if (error.getReason()
                        == XlsChartReferenceException.Reason.EXTERNAL_WORKBOOK)
                {
                    // bar captions tolerate references to external workbooks
                    return null;
                }
            }
            throw error;
        }
        // -1 means no internal target. Caption uses record this on the context sheet, while
        // DIRECT_BAR_VALUES returns null without recording anything. The context is non-null here
        // because the workbook came from it.
        if (target == -1 && use.acceptsMissingInternalTarget())
        {
            if (use != Use.DIRECT_BAR_VALUES)
            {
                context.noteUnavailableDependency();
            }
            return null;
        }
        Sheet sheet = workbook.getSheet(target);
        // A null sheet, a failed sheet or a sheet of type 1 counts as missing.
        if (sheet == null || sheet.isFailed() || sheet.getSheetType() == 1)
        {
            throw new XlsChartReferenceException(
                    XlsChartReferenceException.Reason.MISSING_SHEET,
                    subscript, target, count);
        }
        // The sheet must be an ASheet belonging to this exact workbook instance, not merely to an
        // equal one.
        if (!(sheet instanceof ASheet) || sheet.getWorkbook() != workbook)
        {
            throw new XlsChartReferenceException(
                    XlsChartReferenceException.Reason.INVALID_REFERENCE,
                    subscript, target, count);
        }
        // Rows that are not yet initialized are also reported as a missing sheet.
        if (!((ASheet) sheet).areRowsInitialized())
        {
            throw new XlsChartReferenceException(
                    XlsChartReferenceException.Reason.MISSING_SHEET,
                    subscript, target, count);
        }
        return sheet;
    }

    /**
     * Same as the three-argument form with Use.REQUIRED, so a missing internal target or an
     * external reference always throws.
     */
    public static Sheet resolve(ASheet context, int subscript)
    {
        return resolve(context, subscript, Use.REQUIRED);
    }
}
