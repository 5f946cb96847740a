/*
 * Updates the page label with a 1-based "n / total" text and stores the 0-based page for the
 * document in RememberService. It also shows the same text as a toast when the document's
 * page-number setting is on and the activity's system UI is hidden.
 */
package net.telrario.officereader.ui.activities.pdf;

import android.widget.TextView;

import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

import unnamed.PageChangeListener;
import unnamed.ToastUtils;

public class OnPageChangeListenerImpl implements PageChangeListener {
    public final ViewPdfActivity activity;
    public final RememberService rememberService;
    public final String documentKey;
    public final TextView pageLabel;

    public OnPageChangeListenerImpl(ViewPdfActivity activity, String documentKey, TextView pageLabel) {
        this.activity = activity;
        this.documentKey = documentKey;
        this.pageLabel = pageLabel;
        this.rememberService = new RememberService(activity);
    }

    @Override
    public void onPageChanged(int page, int total) {
        // page is 0-based: page 0 of 12 shows "1 / 12".
        var pageNumber = page + 1;
        String pageText = pageNumber + " / " + total;
        pageLabel.setText(pageText);
        // The stored value is the 0-based page, not the displayed number.
        rememberService.setReadingDocPageNumber(documentKey, page);

        boolean showPageNumber = rememberService.isShowPageNumber(documentKey);
        if (showPageNumber && activity != null && !activity.systemUiVisible) {
            ToastUtils.show(activity, pageText);
        }
    }
}
