/*
 * Shows a bottom-sheet dialog that lists the row outline groups of one spreadsheet sheet, with a
 * strip of numbered level buttons and bulk actions. The hosting activity must implement Host.
 * readLoadedSheet asks it for the sheet using the source path and sheet name stored in the
 * arguments, and notifyRowGroupsChanged reports each successful toggle back to it. refreshContent
 * rebuilds the adapter items, the empty-state text and the level buttons from that sheet; it runs
 * from onViewCreated, from onStart and after each change, and it ends in updateDialogHeight. The
 * dismissed flag and isDialogReady stop further work once the dialog is cancelled or dismissed, or
 * its activity is going away.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import java.util.Collections;
import java.util.List;

import net.telrario.office.ss.model.baseModel.RowOutlineGroup;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogTouchGuard;

import androidx.fragment.app.FragmentActivity;
import unnamed.ColorUtils;
import unnamed.DialogHandle;
import unnamed.ErrorLayoutListener;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.ClickActionListener;
import unnamed.RowGroupActionListener;
import unnamed.RowGroupsAdapter;
import unnamed.SizeMath;
import unnamed.StringFormatter;
import unnamed.ThemedDialogFragment;
import unnamed.ThemeUtils;

public final class SpreadsheetRowGroupsDialogFragment extends ThemedDialogFragment {

    public static final String TAG = "spreadsheet_row_groups";
    private static final String KEY_SOURCE_PATH = "source_path";
    private static final String KEY_SHEET_NAME = "sheet_name";
    private static final String LIST_STATE = "list_state";

    /**
     * Contract the hosting activity must fulfil. If the activity does not implement it,
     * readLoadedSheet returns null and the dialog only shows the sheet name from the arguments
     * with the loading message.
     */
    public interface Host {
        Sheet readRowGroupsSheet(@NonNull String sourcePath, @NonNull String sheetName);

        void onRowGroupsChanged(@NonNull String sourcePath, @NonNull String sheetName);
    }

    /**
     * Added to the activity's decor view in onStart and removed in onStop, so it is registered
     * only while the fragment is started.
     */
    public final ErrorLayoutListener layoutChangeListener = new ErrorLayoutListener((byte) 20, this);

    public RowGroupsAdapter rowGroupsAdapter;
    public View decorView;
    public boolean dismissed;
    /**
     * Scroll state carried over from a previous instance. The first refreshContent that has groups
     * applies it and then clears it, so later refreshes keep the list's live position.
     */
    public Parcelable listState;

    /**
     * The path and sheet name travel only in the arguments bundle, so they survive recreation;
     * readLoadedSheet returns null when either one is empty.
     */
    @NonNull
    public static SpreadsheetRowGroupsDialogFragment newInstance(
            @NonNull String sourcePath,
            @NonNull String sheetName) {
        SpreadsheetRowGroupsDialogFragment fragment = new SpreadsheetRowGroupsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_SOURCE_PATH, sourcePath);
        arguments.putString(KEY_SHEET_NAME, sheetName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new DialogHandle(requireContext(), R.style.FileActionsDialogTheme);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        RecyclerView list = getView() == null ? null : getView().findViewById(R.id.row_groups_list);
        // A listState that has not been applied yet wins over the layout manager's current state.
        // Otherwise saving while the sheet is still loading would replace the pending position
        // with that of the empty list.
        Parcelable stateToSave = listState;
        if (stateToSave == null && list != null && list.getLayoutManager() != null) {
            stateToSave = list.getLayoutManager().onSaveInstanceState();
        }
        outState.putParcelable(LIST_STATE, stateToSave);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spreadsheet_row_groups_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeUtils.setDialogTitle(view, getString(R.string.row_groups_title));
        View heading = view.findViewById(R.id.row_groups_heading);
        ThemeUtils.setHeading(heading, true);

        RecyclerView list = view.findViewById(R.id.row_groups_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setItemAnimator(null);
        rowGroupsAdapter = new RowGroupsAdapter(this);
        list.setAdapter(rowGroupsAdapter);

        View close = view.findViewById(R.id.row_groups_close);
        close.setOnClickListener(new RowGroupActionListener((byte) 0, this));
        View expandAll = view.findViewById(R.id.row_groups_expand_all);
        expandAll.setOnClickListener(new RowGroupActionListener((byte) 1, this));
        View collapseAll = view.findViewById(R.id.row_groups_collapse_all);
        collapseAll.setOnClickListener(new RowGroupActionListener((byte) 2, this));
        // Fills the list as soon as the view exists. onStart calls refreshContent again to pick up
        // changes made while the fragment was stopped.
        refreshContent();
    }

    /**
     * Size in dp used both for each level button's minimum size and for its fixed layout slot.
     */
    private static final int LEVEL_DIAMETER_DP = 48;

    @Override
    public void onStart() {
        super.onStart();
        DialogTouchGuard.install(getDialog());
        // Kept so updateDialogHeight can measure the window's visible frame; onStop unregisters
        // the listener and nulls this field.
        decorView = requireActivity().getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        refreshContent();
        updateDialogHeight();
    }

    @Override
    public void onStop() {
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        decorView = null;
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDialogHeight();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Set before the superclass runs so any later refreshContent, or a tap checked by
        // isDialogReady, is ignored.
        dismissed = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        if (view != null) {
            ((RecyclerView) view.findViewById(R.id.row_groups_list)).setAdapter(null);
            view.findViewById(R.id.row_groups_close).setOnClickListener(null);
            view.findViewById(R.id.row_groups_expand_all).setOnClickListener(null);
            view.findViewById(R.id.row_groups_collapse_all).setOnClickListener(null);
        }
        if (rowGroupsAdapter != null) {
            rowGroupsAdapter.items = Collections.emptyList();
        }
        rowGroupsAdapter = null;
        super.onDestroyView();
    }

    /**
     * Returns early when there is no view, the dialog is dismissed or no adapter exists. A null
     * sheet shows as an empty list with the loading text.
     */
    public void refreshContent() {
        View view = getView();
        if (view == null || dismissed || rowGroupsAdapter == null) {
            return;
        }
        Sheet sheet = readLoadedSheet();
        List<RowOutlineGroup> groups = sheet == null
                ? Collections.emptyList()
                : sheet.getRowOutlineGroups();
        RecyclerView list = view.findViewById(R.id.row_groups_list);
        // Captures the scroll position before the items are replaced: the pending saved state if
        // there is one, otherwise the list's current position.
        Parcelable stateToRestore = listState != null ? listState : list.getLayoutManager().onSaveInstanceState();
        rowGroupsAdapter.items = groups;
        rowGroupsAdapter.notifyDataSetChanged();
        ((TextView) view.findViewById(R.id.row_groups_sheet_name)).setText(sheet == null
                ? requireArguments().getString(KEY_SHEET_NAME, "")
                : sheet.getSheetName());
        TextView empty = view.findViewById(R.id.row_groups_empty);
        // With no sheet the empty text reads as loading, otherwise as "no groups". Empty groups
        // hide the list, the bulk actions and the level strip.
        empty.setText(sheet == null ? R.string.lbl_loading_wait : R.string.row_groups_empty);
        empty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.row_groups_bulk_actions).setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.row_groups_levels_scroll).setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        LinearLayout levels = getView().findViewById(R.id.row_groups_levels);
        // The level strip is rebuilt from scratch on each refresh, so buttons never pile up across
        // calls.
        levels.removeAllViews();
        if (!groups.isEmpty()) {
            TextView levelLabel = new TextView(requireContext());
            levelLabel.setText(R.string.row_groups_level_label);
            levelLabel.setTextColor(requireContext().getColor(R.color.textColorSecondary));
            levelLabel.setTextSize(12f);
            ViewGroup.MarginLayoutParams labelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMarginEnd(dpToPx(8));
            levels.addView(levelLabel, labelParams);
            // Starts at 1, so when any group exists at least buttons 1 and 2 are offered.
            int maxLevel = 1;
            for (RowOutlineGroup group : groups) {
                maxLevel = Math.max(maxLevel, group.getLevel());
            }
            // The selected level is the first one at which exactly the groups of that level
            // and deeper are collapsed; 0 when no level matches the current state.
            int selected = 0;
            // Levels run from 1 to min(8, maxLevel + 1). The extra last level has no group at or
            // above it, so it matches only when nothing is collapsed. Example: groups A at level 1
            // and B at level 2. Only B collapsed: level 1 fails because A is expanded, and level 2
            // matches. Nothing collapsed: level 3 matches. Only A collapsed: no level matches and
            // selected stays 0.
            for (int level = 1; level <= Math.min(8, maxLevel + 1); level++) {
                boolean matches = true;
                for (RowOutlineGroup group : groups) {
                    boolean outline = group.getLevel() >= level;
                    if (group.isCollapsed() != outline) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    selected = level;
                    break;
                }
            }
            for (int level = 1; level <= Math.min(8, maxLevel + 1); level++) {
                MaterialButton button = new MaterialButton(
                        requireContext(),
                        null,
                        0);
                button.setText(String.valueOf(level));
                button.setTextSize(13f);
                button.setContentDescription(getString(R.string.row_groups_level_action, level));
                button.setMinWidth(dpToPx(LEVEL_DIAMETER_DP));
                button.setMinimumWidth(dpToPx(LEVEL_DIAMETER_DP));
                button.setMinHeight(dpToPx(LEVEL_DIAMETER_DP));
                button.setMinimumHeight(dpToPx(LEVEL_DIAMETER_DP));
                button.setInsetTop(0);
                button.setInsetBottom(0);
                button.setCornerRadius(dpToPx(12));
                button.setPadding(0, 0, 0, 0);
                // Selected, checked and the styling all come from the same comparison, so they
                // stay consistent.
                button.setSelected(level == selected);
                button.setCheckable(true);
                button.setChecked(level == selected);
                styleLevelButton(button, level == selected);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        dpToPx(LEVEL_DIAMETER_DP),
                        dpToPx(LEVEL_DIAMETER_DP));
                params.setMarginEnd(dpToPx(6));
                levels.addView(button, params);
                // Each button's listener is built with its own level number.
                button.setOnClickListener(new ClickActionListener(this, level, (byte) 4));
            }
        }
        // Restores only when rows exist. A state captured while the list is empty stays pending in
        // listState until real groups arrive.
        if (!groups.isEmpty() && stateToRestore != null) {
            list.getLayoutManager().onRestoreInstanceState(stateToRestore);
            listState = null;
        }
        updateDialogHeight();
    }

    /**
     * True only while the dialog is not dismissed and the fragment is added with a view. The
     * activity must be alive and at least RESUMED, and the fragment manager neither state-saved
     * nor destroyed. The dialog must be showing and, for a DialogHandle, its bottom sheet not
     * hidden. toggleRowGroup uses this to ignore taps at any other time.
     */
    public final boolean isDialogReady() {
        FragmentActivity activity = getActivity();
        android.app.Dialog dialog = getDialog();
        return !dismissed
                && isAdded()
                && getView() != null
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && ((LifecycleRegistry) activity.getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0
                && !getParentFragmentManager().isStateSaved()
                && !getParentFragmentManager().isDestroyed()
                && dialog != null
                && dialog.isShowing()
                && !(dialog instanceof DialogHandle
                && ((DialogHandle) dialog).getBehavior().getState()
                == BottomSheetBehavior.STATE_HIDDEN);
    }

    public final void styleLevelButton(@NonNull MaterialButton button, boolean selected) {
        // A selected button gets a 2dp stroke in the full colour and a tinted background. Other
        // buttons get a 1dp stroke from setAlphaComponent(color, 64) and a background tint of 0,
        // which is fully transparent.
        int color = requireContext().getColor(R.color.color_excel);
        button.setTextColor(color);
        button.setStrokeColor(ColorStateList.valueOf(selected
                ? color
                : ColorUtils.setAlphaComponent(color, 64)));
        button.setStrokeWidth(dpToPx(selected ? 2 : 1));
        button.setBackgroundTintList(ColorStateList.valueOf(
                selected ? ColorUtils.setAlphaComponent(color, 20) : 0));
    }

    public final void updateDialogHeight() {
        // Does nothing unless the dialog is a DialogHandle and the fragment is added with a view.
        if (!(getDialog() instanceof DialogHandle handle) || !isAdded() || getView() == null) {
            return;
        }
        // The usable height is the smaller of the display height and the visible window frame; the
        // decor view's own height is the fallback when the frame is empty.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (decorView != null) {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.height() > 0) {
                screenHeight = Math.min(screenHeight, visibleFrame.height());
            } else if (decorView.getHeight() > 0) {
                screenHeight = Math.min(screenHeight, decorView.getHeight());
            }
        }
        int maxHeight = SizeMath.scale(screenHeight, 0.85F, 1);
        int rowCount = rowGroupsAdapter == null ? 0 : rowGroupsAdapter.items.size();
        // Example: 3 groups give 224 + 3 × 56 = 392dp, 12 groups are counted as 8 (672dp), and no
        // groups give 200dp. The smaller of this and maxHeight is used.
        int expectedHeight = rowCount == 0
                ? dpToPx(200)
                : dpToPx(224 + (Math.min(8, rowCount) * 56));
        int height = Math.min(maxHeight, expectedHeight);
        android.view.ViewGroup.LayoutParams params = getView().getLayoutParams();
        // Layout params are set only when the height differs, so repeated calls from onStart,
        // configuration changes and refreshContent do not request a new layout each time.
        if (params != null && params.height != height) {
            params.height = height;
            getView().setLayoutParams(params);
        }
        // The behaviour is reconfigured on every call: the sheet can be hidden, the collapsed
        // state is skipped, the sheet is capped at maxHeight and 560dp wide, and it is forced to
        // expanded.
        BottomSheetBehavior<?> behavior = handle.getBehavior();
        behavior.setFitToContents(true);
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setMaxHeight(maxHeight);
        behavior.setMaxWidth(dpToPx(560));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Rounds to the nearest pixel; for example, 48dp at density 2.75 gives 132px.
     */
    public final int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Re-reads the sheet and finds the group by all four values, so the toggle acts on the sheet's
     * current group object. Only the first match is flipped, and a missing match does nothing. The
     * host is told only when setRowOutlineCollapsed returns true.
     */
    public final void toggleRowGroup(int firstRow, int lastRow, int summaryRow, int level) {
        if (!isDialogReady()) {
            return;
        }
        Sheet sheet = readLoadedSheet();
        if (sheet == null) {
            return;
        }
        for (RowOutlineGroup group : sheet.getRowOutlineGroups()) {
            if (group.getFirstRow() == firstRow
                    && group.getLastRow() == lastRow
                    && group.getSummaryRow() == summaryRow
                    && group.getLevel() == level) {
                if (sheet.setRowOutlineCollapsed(group, !group.isCollapsed())) {
                    notifyRowGroupsChanged();
                }
                return;
            }
        }
    }

    /**
     * The host is notified only while the activity is alive and the arguments exist, but
     * refreshContent runs in every case.
     */
    public final void notifyRowGroupsChanged() {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        if (activity instanceof Host host
                && arguments != null
                && !activity.isFinishing()
                && !activity.isDestroyed()) {
            host.onRowGroupsChanged(
                    arguments.getString(KEY_SOURCE_PATH, ""),
                    arguments.getString(KEY_SHEET_NAME, ""));
        }
        refreshContent();
    }

    @Nullable
    public final Sheet readLoadedSheet() {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        if (!(activity instanceof Host host)
                || arguments == null
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return null;
        }
        String sourcePath = arguments.getString(KEY_SOURCE_PATH, "");
        String sheetName = arguments.getString(KEY_SHEET_NAME, "");
        if (sourcePath.isEmpty() || sheetName.isEmpty()) {
            return null;
        }
        Sheet sheet = host.readRowGroupsSheet(sourcePath, sheetName);
        if (sheet == null || !sheet.isAccomplished() || sheet.isFailed()) {
            return null;
        }
        return sheet;
    }
}
