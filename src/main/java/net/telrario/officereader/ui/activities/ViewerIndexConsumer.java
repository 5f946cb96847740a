/*
 * accept receives the position chosen from a list. For EPUB and MOBI, index is a position in
 * payload's list of entry paths; the view model resolves that path to a target, and the pager
 * moves to the target's page. For ODS, payload is the sheet captured when the convert dialog
 * opened, and index chooses between a PDF export of that sheet and an online conversion of the
 * file to .xlsx.
 */
package net.telrario.officereader.ui.activities;

import java.util.ArrayList;
import java.util.function.IntConsumer;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.DocsApiConverter;
import net.telrario.officereader.ods.OdsDocument;

import unnamed.NetworkUtils;
import unnamed.ToastHelper;

/**
 * Handles an index picked from a list in the EPUB, MOBI or ODS viewer;
 * {@code kind} selects the viewer and how {@code payload} is read.
 */
public final class ViewerIndexConsumer implements IntConsumer {

    public final byte kind;
    public final BaseViewerActivity activity;
    public final Object payload;

    public ViewerIndexConsumer(BaseViewerActivity activity, Object data, byte selector) {
        this.kind = selector;
        this.activity = activity;
        this.payload = data;
    }

    @Override
    public void accept(int index) {
        switch (kind) {
        case 0: {
            var hv = (ViewEpubActivity) activity;
            var entryPaths = (ArrayList<String>) payload;
            // An index outside the list throws IndexOutOfBoundsException, because nothing here
            // checks the bounds.
            String entryPath = entryPaths.get(index);
            var target = hv.viewModel.navigateTo(entryPath);
            // A path the view model cannot resolve shows an unknown-error message and leaves the
            // current page unchanged.
            if (target == null) {
                ToastHelper.showMessage(hv.mContext, R.string.err_unknown);
                return;
            }
            // The counter is bumped, pendingSection is set to -1 and saved scroll fractions are
            // cleared before the pager moves, so positions saved before the jump are not reused.
            // The smooth scroll then animates to the target page.
            hv.navigationCounter++;
            hv.pendingSection = -1;
            hv.savedScrollFractions.clear();
            hv.binding.viewPager.setCurrentItem(target.pageIndex, true);
            break;
        }
        case 1: {
            var hv = (ViewMobiActivity) activity;
            var entryPaths = (ArrayList<String>) payload;
            String entryPath = entryPaths.get(index);
            var target = hv.viewModel.navigateTo(entryPath);
            if (target == null) {
                ToastHelper.showMessage(hv.mContext, R.string.err_unknown);
                return;
            }
            // Same reset as the EPUB branch, using the MOBI viewer's serial and per-page scroll
            // map.
            hv.navigationSerial++;
            hv.pendingSection = -1;
            hv.scrollFractionByPage.clear();
            hv.binding.viewPager.setCurrentItem(target.pageIndex, true);
            break;
        }
        default: {
            var hv = (ViewOdsActivity) activity;
            var sheet = (OdsDocument.Sheet) payload;
            if (!hv.canRunFragmentAction()) {
                return;
            }
            // Index 0 exports the sheet as PDF. Index 1 needs the network; offline it shows a
            // message instead of starting DocsApiConverter. Any other index does nothing.
            if (index == 0) {
                hv.exportSheetPdf(sheet, false);
            } else if (index == 1) {
                if (!NetworkUtils.isNetworkAvailable(hv)) {
                    ToastHelper.showText(hv, hv.getString(R.string.err_msg_offline), true);
                } else {
                    (new DocsApiConverter(hv, hv.filePath, ".xlsx")).convert();
                }
            }
            break;
        }
        }
    }
}
