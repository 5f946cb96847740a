package net.telrario.officereader.ui.activities;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.ralderen.emlparser.EmlParsingModel;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;

import unnamed.DismissibleDialogFragment;
import unnamed.PdfFile;

/** Runnable posted by the PDF and EML viewers. The PDF variants only act
 *  while the activity is alive and still shows the same binding, PDF file
 *  and path they were created for; the EML variant finishes rendering the
 *  parsed message into the web view. */
public final class ViewerUpdateRunnable implements Runnable {
    /**
     * 0 refreshes the UI and the pages sheet, 1 updates an open pages sheet, and any other value
     * renders EML (kept out of the build in EmlViewerRenderRunnable).
     */
    public final byte kind;
    public final Object activity;
    public final Object firstField;
    public final Object secondField;
    public final String filePath;

    public ViewerUpdateRunnable(ViewPdfActivity activity, ActivityViewPdfBinding binding, PdfFile pdfFile, String filePath, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.firstField = binding;
        this.secondField = pdfFile;
        this.filePath = filePath;
    }
    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                final ViewPdfActivity owner = (ViewPdfActivity) activity;
                final ActivityViewPdfBinding binding = (ActivityViewPdfBinding) firstField;
                final PdfFile pdfFile = (PdfFile) secondField;
                if (owner.isFinishing() || owner.isDestroyed()) return;
                // These are identity checks. A reload that swaps the binding or PdfFile, or a path
                // change, makes this posted run stale, and it does nothing.
                if (owner.binding != binding) return;
                if (binding.pdfView.getPdfFile() != pdfFile) return;
                if (!TextUtils.equals(owner.filePath, filePath)) return;
                owner.updateFooterButtons();
                owner.refreshPagesSheet(true);
            }
            case 1 -> {
                final ViewPdfActivity owner = (ViewPdfActivity) activity;
                final ActivityViewPdfBinding binding = (ActivityViewPdfBinding) firstField;
                final PdfFile pdfFile = (PdfFile) secondField;
                // Cleared before the checks, so even a stale run drops the reference.
                owner.bookmarkDialog = null;
                if (owner.isFinishing() || owner.isDestroyed()) return;
                if (owner.binding != binding) return;
                if (binding.pdfView.getPdfFile() != pdfFile) return;
                if (!TextUtils.equals(owner.filePath, filePath)) return;
                final Fragment dialogFragment = owner.getSupportFragmentManager()
                        .findFragmentByTag("pdf_pages");
                // Only a fragment still registered as "pdf_pages" that is a MenuHost gets updated.
                if (dialogFragment instanceof DismissibleDialogFragment) {
                    owner.updatePagesSheet((DismissibleDialogFragment) dialogFragment);
                }
            }
        }
    }
}
