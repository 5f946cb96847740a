/*
 * A bottom-sheet dialog that shows one spreadsheet cell's address and text, with close and copy
 * buttons. The arguments hold the source path, sheet index, row and column. Each refreshContent
 * call asks the hosting activity, through Host.readCellContent, for the cell again, and treats a
 * null answer as still loading. onStart installs DialogTouchGuard, adds a layout-change listener
 * to the activity's decor view and sizes the sheet; onStop removes the listener. The scroll offset
 * is saved with the instance state and applied once, after layout, when real content first
 * appears.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.DialogHandle;
import unnamed.ThemedDialogFragment;
import unnamed.CellContentSheetDialog;
import unnamed.LayoutUtils;
import unnamed.ErrorLayoutListener;
import unnamed.ExceptionFactory;
import unnamed.AccessibilityUtils;
import unnamed.TaggedRunnable;
import unnamed.CellContentClickListener;

public final class CellContentDialogFragment extends ThemedDialogFragment {

    /**
     * The tag under which callers may show this fragment.
     */
    public static final String TAG = "spreadsheet_cell_contents";

    /** Supplies the content of a spreadsheet cell. */
    public interface Host {
        Content readCellContent(String sourcePath, int sheetIndex, int row, int column);
    }

    /**
     * An immutable pair of the cell address label and its text. Either field may be null;
     * refreshContent shows a null address as an empty string and null text as an empty cell.
     */
    public static final class Content {
        public final String address;
        public final String text;

        public Content(final String address, final String text) {
            this.address = address;
            this.text = text;
        }
    }

    /**
     * Created once per fragment, so onStop can remove the exact instance that onStart added.
     */
    public final ErrorLayoutListener layoutChangeListener =
        new ErrorLayoutListener((byte) 1, this);

    /**
     * Set on cancel or dismiss. After that, refreshContent stops touching the view.
     */
    public boolean dismissed;
    public int scrollY;
    /**
     * True while a saved scroll offset is waiting to be applied. It is cleared once the scroll has
     * been done after layout.
     */
    public boolean scrollRestored;

    /**
     * The decor view that holds the layout listener between onStart and onStop. It is null outside
     * that window.
     */
    public View decorView;

    public static CellContentDialogFragment newInstance(final String sourcePath, final int sheetIndex,
        final int row, final int column) {
        CellContentDialogFragment fragment = new CellContentDialogFragment();
        var args = new Bundle();
        args.putString("source_path", sourcePath);
        args.putInt("sheet_index", sheetIndex);
        args.putInt("row", row);
        args.putInt("column", column);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        dismissed = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A negative saved value is clamped to 0. If the key is missing, Bundle.getInt returns
            // 0.
            scrollY = Math.max(0, savedInstanceState.getInt("scroll_y"));
            scrollRestored = true;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // updateSheetHeight acts only when this dialog is a DialogHandle; otherwise it returns.
        return new CellContentSheetDialog(requireContext(), R.style.FileActionsDialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spreadsheet_cell_content_sheet, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.sheet_cell_contents));
        AccessibilityUtils.setHeading(view.findViewById(R.id.cell_content_heading), true);
        TextView text = view.findViewById(R.id.cell_content_text);
        // The text view doesn't save or restore its own text. After recreation, its contents come
        // from refreshContent alone.
        text.setSaveEnabled(false);
        text.setFreezesText(false);
        view.findViewById(R.id.cell_content_close)
            .setOnClickListener(new CellContentClickListener(this, (byte) 0));
        view.findViewById(R.id.cell_content_copy)
            .setOnClickListener(new CellContentClickListener(this, (byte) 1));
        refreshContent();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        View view = getView();
        // While a restore is still pending, the live scroll position may not reflect the content
        // yet, so the pending scrollY is saved again.
        if (view != null && !scrollRestored) {
            scrollY = ((NestedScrollView) view.findViewById(R.id.cell_content_scroll)).getScrollY();
        }
        outState.putInt("scroll_y", scrollY);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTouchGuard.install(getDialog());
        Activity activity = requireActivity();
        // The decor view is stored here because updateSheetHeight reads its visible frame, and
        // onStop needs the same view to remove the listener.
        decorView = activity.getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        updateSheetHeight();
        // The cell is read again on each start, so content that was unavailable at view creation
        // can replace the loading message.
        refreshContent();
    }

    @Override
    public void onStop() {
        View attached = decorView;
        if (attached != null) {
            attached.removeOnLayoutChangeListener(layoutChangeListener);
        }
        decorView = null;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.cell_content_close).setOnClickListener(null);
            view.findViewById(R.id.cell_content_copy).setOnClickListener(null);
        }
        super.onDestroyView();
    }

    public final void updateSheetHeight() {
        Dialog dialog = getDialog();
        // This returns early before a sheet dialog exists or once the fragment has been detached.
        if (!(dialog instanceof DialogHandle) || !isAdded()) {
            return;
        }
        DialogHandle sheet = (DialogHandle) dialog;
        BottomSheetBehavior<FrameLayout> behavior = sheet.getBehavior();
        // The height starts as the display height and is capped by the window's visible frame.
        // Only when that frame is empty does the decor view height set the cap. For example, a
        // display of 2400 px with a visible frame of 1500 px gives 1500.
        int height = getResources().getDisplayMetrics().heightPixels;
        View attached = decorView;
        if (attached != null) {
            Rect visible = new Rect();
            attached.getWindowVisibleDisplayFrame(visible);
            if (visible.height() > 0) height = Math.min(height, visible.height());
            else if (attached.getHeight() > 0) height = Math.min(height, attached.getHeight());
        }
        boolean landscape = getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE;
        behavior.setFitToContents(true);
        behavior.setHideable(true);
        // Together with setHideable(true), the sheet moves straight between expanded and hidden
        // and never stops at a collapsed state.
        behavior.setSkipCollapsed(true);
        // The capped height and a fraction (0.9 in landscape, 0.72 otherwise) go to
        // ExceptionFactory.computePeekHeight to set the sheet's maximum height.
        behavior.setMaxHeight(ExceptionFactory.computePeekHeight(height, landscape ? 0.9f : 0.72f, 1));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        View containerView = sheet.findViewById(R.id.design_bottom_sheet);
        // Requesting layout on the sheet container lets the new maximum height take effect right
        // away.
        if (containerView != null) containerView.requestLayout();
    }

    public final Content getCellContent() {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        // A null result means "not available yet." It comes back when the activity is gone or
        // finishing, when it doesn't implement Host, or when there are no arguments;
        // refreshContent then shows the loading text.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() ||
            !(activity instanceof Host) || arguments == null) {
            return null;
        }
        String sourcePath = arguments.getString("source_path");
        // A missing or empty path also yields null. Missing int arguments would read as 0.
        if (sourcePath == null || sourcePath.isEmpty()) return null;
        return ((Host) activity).readCellContent(sourcePath,
            arguments.getInt("sheet_index"),
            arguments.getInt("row"),
            arguments.getInt("column"));
    }

    /** Shows the cell address and text, or a loading or empty-cell message. */
    public void refreshContent() {
        View view = getView();
        // After a cancel or dismiss, refreshes such as the one in onStart are skipped.
        if (view == null || dismissed) return;
        Content content = getCellContent();
        TextView address = view.findViewById(R.id.cell_content_address);
        TextView text = view.findViewById(R.id.cell_content_text);
        address.setText(content == null || content.address == null ? "" : content.address);
        boolean loading = content == null;
        boolean empty = !loading && (content.text == null || content.text.isEmpty());
        String visibleText = loading ? getString(R.string.lbl_loading_wait) :
            empty ? getString(R.string.sheet_empty_cell) : content.text;
        // The text is replaced only when it differs, so repeated refreshes leave an unchanged
        // TextView alone.
        if (!visibleText.contentEquals(text.getText())) {
            text.setText(visibleText);
        }
        // Selection and copy are allowed only for real text, not for the loading or empty-cell
        // placeholders. A disabled copy button is also dimmed to 0.38 alpha.
        text.setTextIsSelectable(!loading && !empty);
        View copy = view.findViewById(R.id.cell_content_copy);
        copy.setEnabled(!loading && !empty);
        copy.setAlpha(loading || empty ? 0.38f : 1f);
        // The saved offset is applied only once real content is shown, because the loading text
        // would not be tall enough to scroll.
        if (!loading && scrollRestored) {
            NestedScrollView scrollView = view.findViewById(R.id.cell_content_scroll);
            LayoutUtils.runOnLayout(scrollView, () -> {
                // The view identity check skips a callback that belongs to an older view. Clearing
                // scrollRestored makes the restore run once.
                if (getView() == view && scrollRestored) { scrollView.scrollTo(0, scrollY); scrollRestored = false; } });
        }
    }
}
