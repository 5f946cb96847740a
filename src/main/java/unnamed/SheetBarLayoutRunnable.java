/* Posted after a layout or animation: a spreadsheet view (kinds 11, 21) lays out its sheet bar again; any other view given (kinds 10, 14) is hidden once faded out. */
package unnamed;

import android.view.View;

import net.telrario.office.ss.control.ExcelView;

public final class SheetBarLayoutRunnable implements Runnable {
    public final Object activity;
    public final Object view;
    public final byte kind;

    public SheetBarLayoutRunnable(Object activity, Object view, byte kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (view instanceof ExcelView) {
            ExcelView excelView = (ExcelView) view;
            if (excelView.isAttachedToWindow()) excelView.requestSheetBarLayout();
        } else {
            ((View) view).setVisibility(View.GONE);
        }
    }
}
