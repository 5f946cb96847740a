/*
 * Shows a bottom-sheet dialog that confirms deleting the selected files or removing them from a
 * list, with the file count, a size summary and the file list. The constructor keeps the non-null
 * selection and fills in the title, button texts and list. It also shows the total of the sizes
 * that are already known. When the dialog attaches to its window, unknown sizes are looked up in
 * the background and applied later through a weak reference. resizeToWindow keeps the list and
 * sheet heights within the host window. cancel, dismiss and detachment all call release, which
 * runs only once; after it, resizing and late size results are ignored.
 */
package net.telrario.officereader.ui.selection;

import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telrario.officereader.R;

import unnamed.DialogHandle;
import unnamed.ErrorLayoutListener;
import unnamed.Errors;
import unnamed.FileSelectionTask;
import unnamed.HostActivity;
import unnamed.SizeMath;
import unnamed.ThemeColors;
import unnamed.WindowApi29;
import unnamed.AccessibilityUtils;
import unnamed.DeleteDialogClickListener;
import unnamed.DeleteFileListAdapter;

public final class FileDeleteDialog extends DialogHandle {

    /**
     * Held weakly; resizeToWindow returns early when the reference is cleared, and isOwnerActive
     * treats a cleared reference as an inactive owner.
     */
    public final WeakReference<HostActivity> ownerActivityRef;
    /**
     * Read-only copy of the selection with null entries dropped; count text, confirm text, adapter
     * and size summaries all read it.
     */
    public final List<SelectedFile> files;
    public final MaterialButton confirmButton;
    public final View closeButton;
    public final View cancelButton;
    public final View contentView;
    public final TextView sizeText;
    public final RecyclerView fileList;
    /**
     * Set on the first attach so the background size lookup starts at most once per dialog, even
     * if it attaches again.
     */
    public boolean sizeRequested;
    /**
     * Set by release; resizeToWindow, the size-lookup start and its late callback all check it and
     * do nothing once it is true.
     */
    public boolean released;
    public boolean hasPendingUpdate;
    /**
     * Added to the dialog's decor view in onAttachedToWindow and removed again in release.
     */
    public final ErrorLayoutListener layoutChangeListener =
            new ErrorLayoutListener((byte) 6, this);
    /**
     * Set from the constructor and cleared to null by release.
     */
    public FileSelectionTask listener;

    public FileDeleteDialog(
            HostActivity activity,
            List<SelectedFile> selectedFiles,
            FileSelectionActions.Action action,
            FileSelectionTask listener
    ) {
        super(activity, R.style.DeleteFileDialogTheme);
        // Only DELETE or a list-removal action is accepted; a null or SHARE action makes
        // construction fail.
        if (action == null || action == FileSelectionActions.Action.SHARE) {
            Errors.fail("A delete or list-removal action is required");
            throw null;
        }

        ownerActivityRef = new WeakReference<>(activity);
        setOwnerActivity(activity);
        // A null list gives an empty selection, and null entries are skipped: [a, null, b] becomes
        // two files, so the count and confirm text say 2.
        ArrayList<SelectedFile> safeFiles = new ArrayList<>();
        if (selectedFiles != null) {
            for (SelectedFile file : selectedFiles) {
                if (file != null) {
                    safeFiles.add(file);
                }
            }
        }
        files = Collections.unmodifiableList(safeFiles);
        this.listener = listener;

        View contentView = LayoutInflater.from(
                getContext()
        ).inflate(R.layout.file_selection_delete, null);
        this.contentView = contentView;
        setContentView(contentView);

        ((TextView) contentView.findViewById(R.id.file_selection_delete_count))
                .setText(getContext().getString(
                        R.string.file_selection_count,
                        files.size()
                ));
        sizeText = contentView.findViewById(
                R.id.file_selection_delete_size
        );
        closeButton = contentView.findViewById(R.id.file_selection_delete_close);
        cancelButton = contentView.findViewById(R.id.file_selection_delete_cancel);
        confirmButton = contentView.findViewById(R.id.file_selection_delete_confirm);
        fileList = contentView.findViewById(
                R.id.file_selection_delete_list
        );
        fileList.setLayoutManager(
                new LinearLayoutManager(getContext())
        );
        fileList.setItemAnimator(null);
        fileList.setAdapter(new DeleteFileListAdapter(files));

        // SHARE is already rejected, so any action other than DELETE counts as list removal, and
        // its title comes from the controller's label for that action.
        boolean listRemoval = action != FileSelectionActions.Action.DELETE;
        @StringRes int titleResId = listRemoval
                ? FileSelectionController.actionLabel(action)
                : R.string.file_selection_delete_title;
        TextView titleView = contentView.findViewById(R.id.file_selection_delete_title);
        titleView.setText(titleResId);

        // List removal shows the hint and uses the "remove" plural. Delete takes the hint out of
        // its parent, so it no longer takes up layout space.
        if (listRemoval) {
            confirmButton.setText(getContext().getResources().getQuantityString(
                    R.plurals.file_selection_remove_confirm_count,
                    files.size(),
                    files.size()
            ));
            View removalHint = contentView.findViewById(R.id.file_selection_remove_hint);
            removalHint.setVisibility(View.VISIBLE);
        } else {
            View removalHint = contentView.findViewById(R.id.file_selection_remove_hint);
            ((ViewGroup) removalHint.getParent()).removeView(removalHint);
            confirmButton.setText(getContext().getResources().getQuantityString(
                    R.plurals.file_selection_delete_confirm_count,
                    files.size(),
                    files.size()
            ));
        }

        // An empty selection disables confirm; this includes one where every entry was null.
        confirmButton.setEnabled(!files.isEmpty());
        // Confirm, close and cancel each get a DeleteDialogClickListener with its own byte;
        // release clears all three.
        confirmButton.setOnClickListener(new DeleteDialogClickListener(this, (byte) 0));
        closeButton.setOnClickListener(new DeleteDialogClickListener(this, (byte) 1));
        cancelButton.setOnClickListener(new DeleteDialogClickListener(this, (byte) 2));
        AccessibilityUtils.setPaneTitle(this.contentView, getContext().getString(titleResId));

        // The sheet opens fully expanded and cannot be dragged, but it can still be cancelled with
        // back or an outside touch; both go through cancel and release.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setFitToContents(true);
        getBehavior().setDraggable(false);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The first summary uses only the sizes already known; the rest are resolved after the
        // dialog attaches.
        updateSizeSummary(FileSelectionSizeResolver.summarizeKnown(files));
        resizeToWindow();
    }

    /**
     * Releases before the base cancel so the listener and click handlers are cleared first.
     */
    @Override
    public void cancel() {
        release();
        super.cancel();
    }

    /**
     * Same release-first order as cancel, for dismissals that do not go through cancel.
     */
    @Override
    public void dismiss() {
        release();
        super.dismiss();
    }

    /**
     * True only when the activity still exists, is neither finishing nor destroyed, and its
     * lifecycle is at least RESUMED.
     */
    public boolean isOwnerActive() {
        HostActivity activity = ownerActivityRef.get();
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && activity.getLifecycle().getCurrentState().isAtLeast(
                Lifecycle.State.RESUMED
        );
    }

    /**
     * Runs only once, so cancel, dismiss and detach can each call it safely in any order.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        listener = null;
        confirmButton.setOnClickListener(null);
        closeButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        Window window = getWindow();
        if (window != null) {
            window.getDecorView()
                    .removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * The known byte total is formatted short and wrapped in the overflow text when the summary
     * reports overflow. Then one of three cases applies. If all sizes are known, the total is
     * shown. If none are known, the "unknown" text is shown. In a mix, the partial text is used,
     * and its description also names the unknown count. Example: three files, two known totalling
     * 1.5 MB and one unknown, give the partial text with 1.5 MB and an unknown count of 1.
     */
    public void updateSizeSummary(
            FileSelectionSizeResolver.Summary summary
    ) {
        String knownBytes = Formatter.formatShortFileSize(
                getContext(), summary.getKnownBytes()
        );
        if (summary.isOverflow()) {
            knownBytes = getContext().getString(R.string.file_selection_size_overflow, knownBytes);
        }
        if (summary.getUnknownCount() == 0) {
            sizeText.setText(knownBytes);
            sizeText.setContentDescription(
                    getContext().getString(
                            R.string.file_selection_size_total_description,
                            knownBytes
                    )
            );
        } else if (summary.getKnownCount() == 0) {
            sizeText.setText(R.string.file_selection_size_unknown);
            sizeText.setContentDescription(
                    getContext().getString(R.string.file_selection_size_unknown));
        } else {
            sizeText.setText(getContext().getString(
                    R.string.file_selection_size_partial,
                    knownBytes
            ));
            sizeText.setContentDescription(getContext().getString(
                    R.string.file_selection_size_partial_description,
                    knownBytes,
                    summary.getUnknownCount()
            ));
        }
    }

    /**
     * The height comes from the activity decor, or from the display height if the decor has no
     * height yet. It is clamped to the dialog decor's height once that has one. The sheet cap is
     * that height scaled by 0.90 through SizeMath.scale.
     */
    public void resizeToWindow() {
        HostActivity activity = ownerActivityRef.get();
        if (activity == null || released) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int windowHeight = decor.getHeight();
        if (windowHeight <= 0) {
            windowHeight = activity.getResources()
                    .getDisplayMetrics().heightPixels;
        }
        Window dialogWindow = getWindow();
        if (dialogWindow != null && dialogWindow.getDecorView().getHeight() > 0) {
            windowHeight = Math.min(
                    windowHeight,
                    dialogWindow.getDecorView().getHeight()
            );
        }
        float density = getContext().getResources().getDisplayMetrics().density;
        // Font scales below 1 count as 1, so smaller text never shrinks the list allowance.
        float fontScale = Math.max(
                1f,
                getContext().getResources().getConfiguration().fontScale
        );
        int maxSheetHeight = SizeMath.scale(
                windowHeight,
                0.90f,
                1
        );
        // List height in dp is min(216·fs, 8 + n·72·fs), with at least one row counted, converted
        // to px and capped at 45% of the window. Example with fs 1, density 2 and a 2000 px
        // window: 2 files give 152 dp = 304 px, and 5 files hit the 216 dp cap = 432 px.
        int maxListHeight = Math.max(1, (int) Math.min(
                windowHeight * 0.45f,
                Math.min(216f * fontScale, 8f + Math.max(1, files.size()) * 72f * fontScale)
                        * density
        ));
        ViewGroup.LayoutParams listParams = fileList.getLayoutParams();
        // Layout params are set again only when the height changes, to avoid extra layout
        // requests.
        if (listParams.height != maxListHeight) {
            listParams.height = maxListHeight;
            fileList.setLayoutParams(listParams);
        }
        // Falls back from the panel's own width to the activity decor width, then to the display
        // width, whichever is first above zero.
        int panelWidth = contentView.getWidth();
        if (panelWidth <= 0) {
            panelWidth = activity.getWindow().getDecorView().getWidth();
        }
        if (panelWidth <= 0) {
            panelWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        ViewGroup panel = (ViewGroup) contentView;
        int panelContentWidth = Math.max(
                1,
                panelWidth
                        - panel.getPaddingLeft()
                        - panel.getPaddingRight()
        );
        // The content height is built by measuring each visible child directly and adding padding
        // and margins, so the sum does not depend on an earlier layout pass.
        int measuredHeight = panel.getPaddingTop()
                + panel.getPaddingBottom();
        for (int index = 0;
             index < panel.getChildCount();
             index++) {
            View child = panel.getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Every direct child of the panel must use margin layout params, or this cast throws.
            ViewGroup.MarginLayoutParams childMargins =
                    (ViewGroup.MarginLayoutParams)
                            child.getLayoutParams();
            // The scroll container is measured through its body content.
            View measuredView = child.getId()
                    == R.id.file_selection_delete_scroll
                    ? panel.findViewById(
                    R.id.file_selection_delete_body
            )
                    : child;
            ViewGroup.LayoutParams measureParams =
                    measuredView.getLayoutParams();
            // A fixed width is used as is; match or wrap (negative) becomes the content width
            // minus this child's side margins.
            int childWidth = measureParams.width >= 0
                    ? measureParams.width
                    : Math.max(
                    1,
                    panelContentWidth
                            - childMargins.leftMargin
                            - childMargins.rightMargin
            );
            // Fixed heights are measured EXACTLY, while wrap or match heights are measured
            // UNSPECIFIED so the view reports its natural height. The list height was fixed above,
            // so the list measures at maxListHeight.
            measuredView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            childWidth,
                            View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                            Math.max(0, measureParams.height),
                            measureParams.height >= 0
                                    ? View.MeasureSpec.EXACTLY
                                    : View.MeasureSpec.UNSPECIFIED
                    )
            );
            measuredHeight += measuredView.getMeasuredHeight()
                    + childMargins.topMargin
                    + childMargins.bottomMargin;
        }
        // The sheet height is the measured content height, capped at the 90% sheet limit and never
        // below 1 px.
        int maxHeight = Math.min(
                maxSheetHeight,
                Math.max(1, measuredHeight)
        );
        getBehavior().setMaxHeight(maxSheetHeight);
        ViewGroup.LayoutParams dialogParams = contentView.getLayoutParams();
        if (dialogParams != null
                && dialogParams.height != maxHeight) {
            dialogParams.height = maxHeight;
            contentView.setLayoutParams(dialogParams);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resizes again now that the dialog window exists and its decor may report a height.
        resizeToWindow();
        if (!sizeRequested && !released) {
            sizeRequested = true;
            List<SelectedFile> sizeFiles = files;
            // A background lookup starts only when at least one file's size is not yet known.
            if (FileSelectionSizeResolver.summarizeKnown(sizeFiles)
                    .getUnknownCount() != 0) {
                // The callback holds the dialog only weakly, so a pending lookup does not keep a
                // closed dialog reachable.
                WeakReference<FileDeleteDialog> reference = new WeakReference<>(this);
                FileSelectionSizeResolver.resolve(
                        getContext().getApplicationContext(),
                        sizeFiles,
                        summary -> {
                            // Only a dialog that is still open shows the late result.
                            FileDeleteDialog dialog = reference.get();
                            if (dialog != null && !dialog.released) dialog.updateSizeSummary(summary);
                        }
                );
            }
        }
        // Initial focus goes to the scroll container.
        contentView.findViewById(R.id.file_selection_delete_scroll)
                .requestFocus();
        // Replace the default bottom sheet background.
        FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(
                    R.drawable.file_properties_sheet_background
            );
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Added on every attach, and removed by release.
        window.getDecorView()
                .addOnLayoutChangeListener(layoutChangeListener);
        // WindowApi29.configure runs only on API 29 (Q) and later.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.Q) {
            WindowApi29.configure(window);
        }
        int primaryColor = getContext().getColor(
                R.color.colorBackground
        );
        View decorView = window.getDecorView();
        // System bar icons switch to their light appearance when ThemeColors rates colorBackground
        // as light.
        boolean light = ThemeColors.isLightColor(primaryColor);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, decorView);
        insetsController.setAppearanceLightStatusBars(light);
        insetsController.setAppearanceLightNavigationBars(light);
    }

    @Override
    public void onDetachedFromWindow() {
        // Detachment without cancel or dismiss still releases the handlers and the layout
        // listener.
        release();
        super.onDetachedFromWindow();
    }


}
