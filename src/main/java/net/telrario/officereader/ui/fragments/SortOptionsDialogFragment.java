/*
 * Builds a floating sort menu that sits under a toolbar anchor and applies one of six sort option
 * codes. newInstance stores the checked code, a scope string and an anchor view id as arguments,
 * and onCreateDialog inflates one checkable row per entry of displayOrder, with dividers between
 * criterion pairs. onStart locks orientation, copies the activity's system bar look onto the
 * dialog and registers a global-layout listener on the activity's decor view, so
 * updateDialogPosition runs again whenever the activity lays out. The decor view and listener are
 * shared fields that detachLayoutListener clears before each new registration, on view destruction
 * and on dismiss. Each code 0 to 5 indexes menuIds, labelIds and directionLabelIds directly, and
 * code / 2 indexes criterionLabelIds.
 */
package net.telrario.officereader.ui.fragments;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.views.SortOptionRow;
import net.telrario.officereader.utils.DialogTouchGuard;

import androidx.fragment.app.FragmentActivity;
import unnamed.ClickHandler;
import unnamed.ExceptionFactory;
import unnamed.FileFlags;
import unnamed.OfficeDocumentJson;
import unnamed.ClickActionListener;
import unnamed.ActionRefreshListener;
import unnamed.SheetLayoutListener;
import unnamed.SortSheetDialog;
import unnamed.WindowUiUtil;
import unnamed.AccessibilityUtils;

/**
 * Sort options panel. Each row applies one sort option; the selected row is shown checked.
 */
public class SortOptionsDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = "sort_options";
    /**
     * RESULT_OPTION and RESULT_SCOPE use the same strings as the "option" and "scope" argument
     * keys that newInstance writes.
     */
    public static final String REQUEST_KEY = "sort_options_result";
    public static final String RESULT_OPTION = "option";
    public static final String RESULT_SCOPE = "scope";

    // Visual row order, grouped by criterion; each entry is a sort option code.
    public static final int[] displayOrder = {0, 1, 4, 5, 2, 3};

    /**
     * Indexed by option code, not by display position, so a row's view id tells which code it
     * applies.
     */
    public static final int[] menuIds = {
            R.id.menu_sort_name,
            R.id.menu_sort_name_reverse,
            R.id.menu_sort_date_reverse,
            R.id.menu_sort_date,
            R.id.menu_sort_size_reverse,
            R.id.menu_sort_size
    };

    /**
     * Per option code, the full text used as the row's content description rather than its visible
     * label.
     */
    public static final int[] labelIds = {
            R.string.lbl_sort_filename,
            R.string.lbl_sort_filename_reverse,
            R.string.lbl_sort_date,
            R.string.lbl_sort_date_reverse,
            R.string.lbl_sort_size,
            R.string.lbl_sort_size_reverse
    };

    /**
     * Per option code, the direction half of the visible label.
     */
    public static final int[] directionLabelIds = {
            R.string.sort_direction_name_ascending,
            R.string.sort_direction_name_descending,
            R.string.sort_direction_newest,
            R.string.sort_direction_oldest,
            R.string.sort_direction_largest,
            R.string.sort_direction_smallest
    };

    /**
     * Three criteria, each covering two consecutive codes, for example code 5 gives 5 / 2 = 2, the
     * size entry.
     */
    public static final int[] criterionLabelIds = {
            R.string.sort_criterion_name,
            R.string.sort_criterion_date,
            R.string.sort_criterion_size
    };

    /**
     * Set in onCreateDialog and cleared in onDestroyView; updateDialogPosition does nothing while
     * it is null.
     */
    public View sheetView;
    public View activityDecorView;
    public SheetLayoutListener dialogPositionListener;
    /**
     * Set in onDismiss and never reset in this class.
     */
    public boolean dismissed;

    public static SortOptionsDialogFragment newInstance(int initialOption, String scope) {
        // Anchors under the sort-by menu item when no other anchor id is given.
        return newInstance(initialOption, scope, R.id.menu_sort_by);
    }

    public static SortOptionsDialogFragment newInstance(int initialOption, String scope, int anchorViewId) {
        Bundle bundle = new Bundle();
        // Codes outside 0 to 5 would index past the six-entry arrays, so -1 or 6 both become 2.
        if (initialOption < 0 || initialOption >= 6) {
            initialOption = 2;
        }
        bundle.putInt("option", initialOption);
        bundle.putString("scope", scope);
        bundle.putInt("anchor_view_id", anchorViewId);
        SortOptionsDialogFragment fragment = new SortOptionsDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SortSheetDialog dialog = new SortSheetDialog(requireContext(),
                R.style.SortOptionsDialogTheme);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            WindowUiUtil.setLightStatusBar(dialogWindow, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                FileFlags.setLayoutFlags(params);
                dialogWindow.setAttributes(params);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        View localSheetView = inflater.inflate(R.layout.sort_options_sheet, null);
        sheetView = localSheetView;
        AccessibilityUtils.setPaneTitle(localSheetView, getString(R.string.lbl_sort_by));

        localSheetView.findViewById(R.id.sort_options_close)
                .setOnClickListener(new ClickHandler((byte) 1, this));

        LinearLayout optionList = localSheetView.findViewById(R.id.sort_options_group);
        // Checked again on read because the value is used directly as an array index below.
        int selectedOption = requireArguments().getInt("option", 2);
        if (selectedOption < 0 || selectedOption >= 6) {
            selectedOption = 2;
        }

        for (int i = 0; i < displayOrder.length; i++) {
            // Position and code differ: position 2 holds code 4, whose criterion is 4 / 2 = 2.
            int option = displayOrder[i];
            boolean selected = option == selectedOption;
            SortOptionRow view = (SortOptionRow) inflater.inflate(R.layout.sort_option_item,
                    optionList, false);
            view.setId(menuIds[option]);
            TextView labelView = view.findViewById(R.id.sort_option_label);
            // The label combines the criterion and the direction.
            labelView.setText(getString(R.string.sort_option_label_format,
                    getString(criterionLabelIds[option / 2]), getString(directionLabelIds[option])));
            ImageView iconView = view.findViewById(R.id.sort_option_icon);
            // The icon follows the criterion pair: codes 0 to 1, 2 to 3, then 4 to 5.
            iconView.setImageResource(option < 2 ? R.drawable.ic_reading_text_24dp
                    : option < 4 ? R.drawable.ic_history_24dp
                    : R.drawable.ic_sort_24dp);
            view.setContentDescription(getString(labelIds[option]));
            view.setChecked(selected);
            // Each row's listener is given the row's option code, not its display position.
            view.setOnClickListener(new ClickActionListener(this, option, (byte) 3));
            optionList.addView(view);

            // Divider between criterion groups.
            if (i == 1 || i == 3) {
                View divider = new View(dialog.getContext());
                // The divider is decoration, so screen readers skip it.
                divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                divider.setBackgroundResource(R.color.fabBackground);
                LinearLayout.LayoutParams dividerParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                dpToPx(1));
                dividerParams.setMargins(dpToPx(12), dpToPx(4), dpToPx(12), dpToPx(4));
                optionList.addView(divider, dividerParams);
            }
        }

        dialog.setContentView(localSheetView);
        if (dialogWindow != null) {
            // The soft keyboard stays hidden while the sheet is open.
            dialogWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent window background leaves only the inflated sheet visible, over a light
            // dim of the activity.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.16f);
        }
        // Tapping outside cancels the dialog, and that dismissal reaches onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Detach the position listener before the sheet view is released.
        detachLayoutListener();
        // Cleared so a late layout callback finds no view to measure.
        sheetView = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Marks the sheet closed, then releases the orientation lock taken in onStart.
        dismissed = true;
        detachLayoutListener();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            OfficeDocumentJson.unlockOrientationFor(activity);
        }
        super.onDismiss(dialog);
    }

    /**
     * The gap kept between the sheet and the usable frame edges, capped later at a quarter of the
     * frame's smaller side.
     */
    private static final int PAGE_MARGIN_DP = 8;

    @Override
    public void onStart() {
        super.onStart();
        // The orientation stays locked while the sheet is shown; onDismiss releases it.
        OfficeDocumentJson.lockOrientation(requireActivity());
        DialogTouchGuard.install(getDialog());

        // Remove the dialog window's padding and copy the activity's system bar appearance
        // onto the dialog window.
        Dialog dlg = requireDialog();
        Window w = dlg.getWindow();
        if (w != null) {
            // With the decor padding removed, the x and y set by updateDialogPosition land on the
            // sheet's own edges.
            w.getDecorView().setPadding(0, 0, 0, 0);
            w.getDecorView().requestApplyInsets();
            Window activityWindow = requireActivity().getWindow();
            WindowInsetsControllerCompat activityController =
                    WindowCompat.getInsetsController(activityWindow, activityWindow.getDecorView());
            WindowInsetsControllerCompat dialogController = WindowCompat.getInsetsController(w, w.getDecorView());
            // The dialog's status and navigation bar icons keep the activity's light or dark look.
            dialogController.setAppearanceLightStatusBars(activityController.isAppearanceLightStatusBars());
            dialogController.setAppearanceLightNavigationBars(activityController.isAppearanceLightNavigationBars());
        }

        // Detaching first means a repeated onStart does not leave an older listener registered.
        detachLayoutListener();
        activityDecorView = requireActivity().getWindow().getDecorView();
        dialogPositionListener = new SheetLayoutListener((byte) 2, this);
        activityDecorView.getViewTreeObserver().addOnGlobalLayoutListener(dialogPositionListener);
        // Positions the sheet at once; later activity layouts reposition it through the listener.
        updateDialogPosition();
        if (sheetView != null) {
            // Posted to the sheet's message queue, so it runs only after onStart has returned.
            sheetView.post(new ActionRefreshListener((byte) 17, this));
        }
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel, for example 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Positions the sheet below its anchor view, kept inside the activity's usable display area.
     */
    public final void updateDialogPosition() {
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Layout callbacks can arrive after dismissal or during activity teardown, and any of
        // these cases leaves the window untouched.
        if (activity == null
                || sheetView == null
                || dialog == null
                || !dialog.isShowing()
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();
        int[] screenPosition = new int[2];
        decorView.getLocationOnScreen(screenPosition);
        // Before the decor view is laid out its size is 0, so the display metrics stand in.
        int decorWidth = decorView.getWidth() > 0
                ? decorView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int decorHeight = decorView.getHeight() > 0
                ? decorView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        // The activity's frame in screen coordinates, which is also the space of anchorRect.
        Rect decorFrame = new Rect(
                screenPosition[0],
                screenPosition[1],
                screenPosition[0] + decorWidth,
                screenPosition[1] + decorHeight);

        // Subtract the system insets, then clip to the visible display frame.
        int horizontalMargin = dpToPx(PAGE_MARGIN_DP);
        WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(decorView);
        if (rootInsets != null) {
            // 647: status, navigation and caption bars, IME, system gestures, display cutout.
            Insets insets = rootInsets.getInsets(647);
            decorFrame.left += insets.left;
            decorFrame.top += insets.top;
            decorFrame.right -= insets.right;
            decorFrame.bottom -= insets.bottom;
        }
        // An empty visible frame skips clipping; a frame with no overlap empties usable, which
        // ends the method below.
        Rect displayFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(displayFrame);
        Rect usable = new Rect(decorFrame);
        if (!displayFrame.isEmpty() && !usable.intersect(displayFrame)) {
            usable.setEmpty();
        }
        // With a 22 px margin, a 1080 by 2000 frame is inset by min(22, 270) = 22, while a 600 by
        // 60 frame is inset by only 60 / 4 = 15.
        int inset = Math.min(horizontalMargin,
                Math.max(0, Math.min(usable.width(), usable.height()) / 4));
        usable.inset(inset, inset);
        // An empty area leaves the window where it was.
        if (usable.isEmpty()) {
            return;
        }

        View anchorView = activity.findViewById(
                requireArguments().getInt("anchor_view_id", R.id.menu_sort_by));
        Rect anchorRect = null;
        // The anchor counts only while it is shown and laid out; otherwise the sheet goes to a
        // corner of the usable frame.
        if (anchorView != null && anchorView.isShown() && anchorView.getWidth() > 0) {
            int[] anchorPosition = new int[2];
            anchorView.getLocationOnScreen(anchorPosition);
            anchorRect = new Rect(
                    anchorPosition[0],
                    anchorPosition[1],
                    anchorPosition[0] + anchorView.getWidth(),
                    anchorPosition[1] + anchorView.getHeight());
        }

        // Width is 280 dp scaled by the font scale clamped to 1 to 1.35, for example 840 px at
        // density 3 and font scale 1.5 becomes 1134 px, then is capped at the usable width.
        float fontScale = Math.max(1f, getResources().getConfiguration().fontScale);
        int width = Math.min(usable.width(),
                Math.round(dpToPx(280) * Math.min(fontScale, 1.35f)));
        int maximumHeight = ExceptionFactory.fractionOf(usable.height(), 0.9f, 1);
        // The exact width lets the rows wrap, and AT_MOST lets the sheet stay shorter than the
        // height cap.
        sheetView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maximumHeight, View.MeasureSpec.AT_MOST));
        boolean rtl = decorView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int margin = dpToPx(4);
        int measuredHeight = sheetView.getMeasuredHeight();
        width = Math.max(0, Math.min(width, usable.width()));
        int height = Math.max(0, Math.min(measuredHeight, usable.height()));
        boolean anchorVisible = anchorRect != null
                && !anchorRect.isEmpty()
                && Rect.intersects(usable, anchorRect);

        // Left to right, the sheet's right edge lines up with the anchor's right edge; right to
        // left, the left edges line up. Without an anchor, it goes to the end-side top corner.
        int left = anchorVisible
                ? (rtl ? anchorRect.left : anchorRect.right - width)
                : (rtl ? usable.left : usable.right - width);
        // 4 dp below the anchor, or the top of the usable frame.
        int top = anchorVisible ? anchorRect.bottom + Math.max(0, margin) : usable.top;

        // Keep the panel inside the usable frame.
        left = Math.max(usable.left, Math.min(left, usable.right - width));
        top = Math.max(usable.top, Math.min(top, usable.bottom - height));
        Rect finalFrame = new Rect(left, top, left + width, top + height);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // TOP and LEFT gravity makes x and y offsets from the window origin, so the screen
        // position of the decor view is subtracted.
        attributes.gravity = Gravity.TOP | Gravity.LEFT;
        attributes.width = finalFrame.width();
        attributes.height = finalFrame.height();
        attributes.x = finalFrame.left - screenPosition[0];
        attributes.y = finalFrame.top - screenPosition[1];
        window.setAttributes(attributes);
    }

    /**
     * Both fields always end up null. Removal is skipped on a dead observer because
     * ViewTreeObserver throws when used after it is no longer alive.
     */
    public final void detachLayoutListener() {
        View decorView = activityDecorView;
        if (decorView == null || dialogPositionListener == null) {
            activityDecorView = null;
            dialogPositionListener = null;
            return;
        }
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(dialogPositionListener);
        }
        activityDecorView = null;
        dialogPositionListener = null;
    }
}
