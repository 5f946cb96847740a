package net.telrario.office.ss.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import java.util.List;
import java.util.Set;

import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.ss.model.style.AutoFilterRule;
import net.telrario.office.ss.sheetbar.SheetButton;
import net.telrario.office.system.IControl;
import net.telrario.office.system.IFind;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.system.MainControl;
import net.telrario.office.system.SysKit;

/** The control of an open workbook: its view, sheets, search, filters and thumbnails. */
public class SSControl implements IControl {
    /** Event sent to the frame when another sheet shows; the object is its zero-based index. */
    static final int SHEET_CHANGED = 0x40000004;
    /** Action that shows a sheet; the object is its zero-based index. */
    public static final int SHOW_SHEET = 0x40000001;

    private MainControl main;
    private Workbook workbook;
    private ExcelView excelView;
    private long lastFilterRequest = Long.MIN_VALUE;

    public SSControl(MainControl main, Workbook workbook) {
        this.main = main;
        this.workbook = workbook;
        excelView = new ExcelView(main.getActivity(), workbook, this);
        excelView.post(() -> {
            IMainFrame frame = getMainFrame();
            if (frame != null) frame.completeLayout();
        });
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /** The workbook when one of its sheets could not be read for lack of memory, else null. */
    public Workbook getRejectedWorkbook() {
        if (workbook == null) return null;
        for (int i = 0; i < workbook.getSheetCount(); i++) if (workbook.getSheet(i).isFailed()) return workbook;
        return null;
    }

    /** Draws the top-left part of the current sheet into a bitmap of the given size. */
    public Bitmap getThumbnail(int width, int height, float zoom) {
        Spreadsheet spreadsheet = excelView == null ? null : excelView.getSpreadsheet();
        if (spreadsheet == null || spreadsheet.getSheetView() == null) return null;
        Sheet sheet = spreadsheet.getSheetView().getCurrentSheet();
        net.telrario.office.ss.view.SheetView view = new net.telrario.office.ss.view.SheetView(spreadsheet, sheet);
        view.setZoom(zoom);
        view.goToCell(0, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap), width, height);
        return bitmap;
    }

    public static void refreshExcelView(ExcelView view) {
        view.requestSheetBarLayout();
        view.getSpreadsheet().invalidate();
    }

    public static void refreshExcelView(SSControl control, ExcelView view) {
        if (control.excelView == view) refreshExcelView(view);
    }

    /** Runs an action given as {id, object}. */
    public static void dispatchAction(SSControl control, Activity activity, Object[] action) {
        if (action != null && action.length > 0 && action[0] instanceof Integer) {
            control.actionEvent((Integer) action[0], action.length > 1 ? action[1] : null);
        }
    }

    /** Shows the sheet whose zero-based index the payload holds. */
    public static void dispatchPostedAction(SSControl control, Object payload) {
        control.actionEvent(SHOW_SHEET, payload);
    }

    /** The filter list's "all" box: checks or clears every value. */
    public static void applyCheckState(boolean[] checks, CheckBox all, Set selected, List values) {
        boolean checked = all.isChecked();
        java.util.Arrays.fill(checks, checked);
        selected.clear();
        if (checked) selected.addAll(values);
    }

    /** Applies a prepared filter, unless a newer request was applied already. */
    public static void applyAutoFilter(SSControl control, long requestId, Sheet sheet, AutoFilterRule rule, AutoFilterRule.PreparedSelection prepared) {
        if (requestId < control.lastFilterRequest || control.excelView == null) return;
        control.lastFilterRequest = requestId;
        rule.applyPrepared(prepared);
        control.excelView.getSpreadsheet().invalidate();
    }

    public static void handleViewClick(SSControl control, View view) {
        if (view instanceof SheetButton) control.actionEvent(SHOW_SHEET, ((SheetButton) view).getSheetIndex());
    }

    public IMainFrame getMainFrame() {
        return main == null ? null : main.getMainFrame();
    }

    public SysKit getSysKit() {
        return main == null ? null : main.getSysKit();
    }

    public Activity getActivity() {
        return main == null ? null : main.getActivity();
    }

    public View getView() {
        return excelView;
    }

    public IFind getFind() {
        return excelView == null ? null : excelView.getSpreadsheet();
    }

    public void actionEvent(int actionID, Object obj) {
        if (actionID == SHOW_SHEET && obj instanceof Integer && excelView != null) {
            int index = (Integer) obj;
            if (index == excelView.getSpreadsheet().getCurrentSheetNumber() - 1) return;
            excelView.showSheet(index);
            IMainFrame frame = getMainFrame();
            if (frame != null) frame.doActionEvent(SHEET_CHANGED, index);
        }
    }

    public Object getActionValue(int actionID, Object obj) {
        if (actionID == SHOW_SHEET) return excelView == null ? null : excelView.getSpreadsheet().getCurrentSheetNumber() - 1;
        return null;
    }

    public void dispose() {
        if (excelView != null) excelView.dispose();
        if (workbook != null) workbook.dispose();
        excelView = null;
        workbook = null;
        main = null;
    }
}
