/*
 * Shows thumbnails for a PDF already open in a PDFView, taking its PdfFile and 0-based current
 * page when the fragment is built. The four-argument newInstance also sets an export listener,
 * which turns on a page selection mode. In that mode togglePageSelection creates a
 * PdfPageSelection, hands it to the adapter, and updateSelectionUi rewrites the title, buttons,
 * summary and window layout. The screen orientation is locked from onStart until onStop or
 * onDismiss. isInteractive keeps selection changes from running once the dialog is dismissed,
 * hidden, or after state has been saved.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsBinding;
import net.telrario.officereader.ui.activities.pdf.PdfPageSelection;
import net.telrario.officereader.ui.adapters.ThumbnailViewPDFItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.AccessibilityUtils;
import unnamed.AppActivity;
import unnamed.DialogHandle;
import unnamed.DialogUtils;
import unnamed.LifecycleState;
import unnamed.OfficeDocumentJson;
import unnamed.ThemedDialogFragment;
import unnamed.ThumbnailActionListener;
import unnamed.ThumbnailItemListener;
import unnamed.PdfFile;
import unnamed.LifecycleRegistry;

public class PdfThumbnailDialogFragment extends ThemedDialogFragment {

    public interface OnPagesExportListener {

        boolean export(int[] pageIndexes);
    }

    public ThumbnailsBinding binding;
    public ThumbnailViewPDFItemAdapter thumbnailAdapter;

    public String filePath;
    public PdfFile pdfFile;
    public int currentPage;

    public OnItemClickListener itemClickListener;

    // Set only by the export overload; enables page selection and export.
    public OnPagesExportListener exportListener;
    // Created lazily when selection starts; null outside selection mode.
    public PdfPageSelection pageSelection;

    public boolean orientationLocked;
    public boolean dismissed;

    /**
     * Reads the file and the current page once; unlike the Office dialog, currentPage is 0-based
     * here.
     */
    public static PdfThumbnailDialogFragment newInstance(String filePath,
            PDFView pdfView, OnItemClickListener itemClickListener) {
        PdfThumbnailDialogFragment fragment = new PdfThumbnailDialogFragment();
        fragment.filePath = filePath;
        fragment.pdfFile = pdfView.getPdfFile();
        fragment.currentPage = pdfView.getCurrentPage();
        fragment.itemClickListener = itemClickListener;
        return fragment;
    }

    /**
     * Same as the three-argument form; {@code exportListener} additionally enables the
     * page selection and export controls.
     */
    public static PdfThumbnailDialogFragment newInstance(String filePath,
            PDFView pdfView, OnItemClickListener itemClickListener,
            OnPagesExportListener exportListener) {
        PdfThumbnailDialogFragment fragment =
                newInstance(filePath, pdfView, itemClickListener);
        fragment.exportListener = exportListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogUtils.createThumbnailDialog(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ThumbnailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_thumbnails));

        // Close
        binding.thumbnailClose.setOnClickListener(
                new ThumbnailActionListener(this, (byte) 0));

        // Leaves the grid empty; onStart dismisses the dialog because hasDocument is false.
        if (!hasDocument()) {
            return;
        }

        // Clamped as a 0-based index against pdfFile.pageCount.
        currentPage = DialogUtils.clampIndex(currentPage, pdfFile.pageCount);
        binding.thumbnailSummary.setText(
                getString(R.string.thumbnail_page_summary, currentPage + 1, pdfFile.pageCount));

        // GridLayoutManager
        DialogUtils.applyGridSpacing(binding.recyclerview);

        thumbnailAdapter =
                new ThumbnailViewPDFItemAdapter(view.getContext(), filePath, pdfFile, currentPage,
                        new ThumbnailItemListener(this, (byte) 0));
        binding.recyclerview.setAdapter(thumbnailAdapter);
        DialogUtils.scrollToPosition(binding.recyclerview, currentPage, pdfFile.pageCount);

        // The select-pages button, the long-press handler and the export actions are wired only
        // when an export listener was given.
        if (exportListener != null) {
            binding.thumbnailSelectPages.setVisibility(View.VISIBLE);
            binding.thumbnailSelectPages.setOnClickListener(
                    new ThumbnailActionListener(this, (byte) 1));
            thumbnailAdapter.setOnPageLongClickListener(
                    new ThumbnailItemListener(this, (byte) 1));
            binding.thumbnailSelectAll.setOnClickListener(
                    new ThumbnailActionListener(this, (byte) 2));
            binding.thumbnailSavePdf.setOnClickListener(
                    new ThumbnailActionListener(this, (byte) 3));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!hasDocument()) {
            dismissAllowingStateLoss();
            return;
        }
        OfficeDocumentJson.lockOrientation(requireActivity());
        orientationLocked = true;
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle) {
            // Passes whether selection mode is active, so a restart during selection keeps the
            // window layout that updateSelectionUi chose.
            DialogUtils.setDialogFullscreen((DialogHandle) getDialog(),
                    requireActivity(), pageSelection != null);
        }
    }

    @Override
    public void onStop() {
        if (orientationLocked) {
            orientationLocked = false;
            OfficeDocumentJson.unlockOrientation(getActivity());
        }
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        // Covers a dismiss that happens without an onStop after onStart.
        if (orientationLocked) {
            orientationLocked = false;
            OfficeDocumentJson.unlockOrientation(getActivity());
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            binding.recyclerview.setAdapter(null);
        }
        thumbnailAdapter = null;
        binding = null;
        pdfFile = null;
        itemClickListener = null;
        exportListener = null;
        // Selection mode ends with the view; the next view starts outside it.
        pageSelection = null;
        super.onDestroyView();
    }

    /**
     * Whether the dialog is showing and its activity is started, so a tap can still be handled.
     */
    public final boolean isInteractive() {
        final AppActivity activity = (AppActivity) getActivity();
        final Dialog dialog = getDialog();
        return !dismissed
                && isAdded()
                && hasDocument()
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && dialog != null
                && dialog.isShowing()
                && ((LifecycleRegistry) activity.getLifecycle()).currentState.compareTo(LifecycleState.STARTED) >= 0
                && !getParentFragmentManager().isStateSaved();
    }

    /** Enters selection mode and refreshes the adapter and the buttons. */
    public final void togglePageSelection(final int pageIndex) {
        // The first call creates the selection from pdfFile.pageCount. A negative pageIndex only enters
        // selection mode without selecting anything.
        if (!isInteractive() || exportListener == null) {
            return;
        }
        if (pageSelection == null) {
            pageSelection = new PdfPageSelection(pdfFile.pageCount);
        }
        // Only ever adds a page; an already selected page stays selected.
        if (pageIndex >= 0 && !pageSelection.isSelected(pageIndex)) {
            pageSelection.toggle(pageIndex);
        }
        // The adapter is given the same selection object on every call.
        thumbnailAdapter.setExportSelection(pageSelection);
        updateSelectionUi();
    }

    /**
     * False after onDestroyView, which clears both pdfFile and itemClickListener, and false for a
     * file with no pages.
     */
    public final boolean hasDocument() {
        final PdfFile file = pdfFile;
        return file != null && file.pageCount > 0 && itemClickListener != null;
    }

    /**
     * Updates the title, buttons and summary for the current selection state.
     */
    public final void updateSelectionUi() {
        final boolean inBody = pageSelection != null;

        // Read before the update, to tell whether the action row is being shown or hidden by this
        // call.
        final int priorVisibility = binding.thumbnailExportActions.getVisibility();
        final boolean nowVisible = inBody;
        final boolean visibilityChanged =
                (priorVisibility == View.VISIBLE) != nowVisible;

        binding.titleView.setText(inBody
                ? R.string.pdf_pages_selection_title : R.string.lbl_thumbnails);
        binding.thumbnailSelectPages.setText(inBody
                ? R.string.lbl_cancel : R.string.pdf_pages_select);
        binding.thumbnailExportActions.setVisibility(
                inBody ? View.VISIBLE : View.GONE);

        // In selection mode the selected count replaces the "page x of y" summary.
        binding.thumbnailSummary.setText(inBody
                ? getString(R.string.pdf_pages_selected,
                        pageSelection.count(), pdfFile.pageCount)
                : getString(R.string.thumbnail_page_summary,
                        currentPage + 1, pdfFile.pageCount));
        // The select-all button reads "clear all" once every page is selected.
        binding.thumbnailSelectAll.setText(inBody && pageSelection.isAllSelected()
                ? R.string.pdf_pages_clear_all : R.string.pdf_pages_select_all);
        // Saving is enabled only in selection mode and with at least one page selected.
        binding.thumbnailSavePdf.setEnabled(inBody && pageSelection.count() > 0);

        // Re-apply the dialog window layout only when the action row was shown or hidden.
        if (visibilityChanged && getDialog() instanceof DialogHandle
                && getActivity() != null) {
            DialogUtils.setDialogFullscreen((DialogHandle) getDialog(),
                    requireActivity(), inBody);
        }
    }
}
