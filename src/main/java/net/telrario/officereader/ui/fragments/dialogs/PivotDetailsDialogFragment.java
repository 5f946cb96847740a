/*
 * Shows, in a bottom-sheet dialog, the pivot tables found on one sheet of a workbook and pages
 * through the source records of a chosen table. The arguments fix the workbook path and sheet
 * name. onStart sizes the sheet and calls refreshSource, which clears earlier results and submits
 * a discovery task to a LatestTaskExecutor. loadSelectedTable submits a page loader for the table
 * at selectedIndex, starting at recordOffset. isTaskCurrent and isStateValid check whether
 * background work still matches this fragment, its executor, its root view and the host's source.
 * onStop, onCancel and onDismiss cancel pending work, and saved state keeps the table key and
 * offset across recreation.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.telrario.office.fc.xls.Reader.PivotTableDetails;
import net.telrario.office.system.LatestTaskExecutor;
import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.AccessibilityUtils;
import unnamed.DialogHandle;
import unnamed.ErrorLayoutListener;
import androidx.fragment.app.FragmentActivity;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.PivotButtonListener;
import unnamed.PivotPageLoader;
import unnamed.PivotDiscoveryTask;
import unnamed.PivotPickerListener;
import unnamed.PivotRecordsAdapter;
import unnamed.SizeMath;
import unnamed.StringFormatter;
import unnamed.ThemedDialogFragment;

public final class PivotDetailsDialogFragment extends ThemedDialogFragment {

    public static final String TAG = "spreadsheet_pivot_details";

    /**
     * Argument keys written by newInstance; refreshSource, loadSelectedTable and isSourceAvailable
     * read the source path and sheet name back.
     */
    static final String ARG_SOURCE_PATH = "source_path";

    static final String ARG_SHEET_NAME = "sheet_name";

    static final String ARG_ROW = "row";

    static final String ARG_COLUMN = "column";

    /**
     * Saved-state keys written in onSaveInstanceState and read back in onCreate.
     */
    static final String STATE_PIVOT_TABLE_KEY = "pivot_table_key";

    static final String STATE_RECORD_OFFSET = "record_offset";

    /**
     * Host contract for validating that the workbook behind an open pivot dialog has not changed.
     */
    public interface Host {

        /**
         * isSourceAvailable calls this with the path and sheet from the arguments; returning false
         * blocks refreshSource and loadSelectedTable and makes isTaskCurrent reject results.
         */
        boolean isPivotSourceCurrent(String sourcePath, String sheetName);
    }

    /**
     * Posts to the main thread; onStop and onDestroyView remove every callback and message queued
     * on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Added to the activity decor view in onStart and removed in onStop, so it is attached only
     * while the dialog is started.
     */
    public final ErrorLayoutListener layoutChangeListener = new ErrorLayoutListener((byte) 14, this);

    /**
     * Created in onCreate and closed and nulled in onDestroy; isTaskCurrent compares a task's
     * executor with this field by identity.
     */
    public LatestTaskExecutor executor;

    /**
     * Starts empty and is reset to empty by refreshSource; selectedIndex points into it, and -1
     * means no table is selected.
     */
    public List<PivotTableDetails.Table> tables = Collections.emptyList();

    /**
     * Null while a load is running, after onStop and whenever a message is shown;
     * updatePagingButtons reads its hasMore flag.
     */
    public PivotTableDetails.Page page;

    public PivotRecordsAdapter recordsAdapter;

    public View decorView;

    /**
     * Saved and restored with recordOffset so a recreated dialog keeps both values.
     */
    public String pivotTableKey;

    /**
     * Offset passed to PivotPageLoader; the previous button is enabled only when it is above zero.
     */
    public int recordOffset;

    public int selectedIndex = -1;

    /**
     * Set while a discovery or page task is outstanding and cleared by showMessage; while set, the
     * picker and paging buttons are disabled.
     */
    public boolean loading;

    /**
     * True only between onStart and onStop; refreshSource, loadSelectedTable and both state checks
     * fail while it is false.
     */
    public boolean started;

    /**
     * Set by onCancel or onDismiss and never cleared, so a dismissed dialog ignores later refresh
     * and load calls.
     */
    public boolean dismissed;

    public static PivotDetailsDialogFragment newInstance(
            String sourcePath,
            String sheetName,
            int row,
            int column
    ) {
        // The values go into the arguments Bundle rather than fields, so they survive recreation
        // by the fragment manager.
        PivotDetailsDialogFragment fragment = new PivotDetailsDialogFragment();

        Bundle args = new Bundle();

        args.putString(ARG_SOURCE_PATH, sourcePath);
        args.putString(ARG_SHEET_NAME, sheetName);
        args.putInt(ARG_ROW, row);
        args.putInt(ARG_COLUMN, column);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation picks the height share in resizeSheet, so the sheet is sized again after a
        // configuration change.
        resizeSheet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        executor = new LatestTaskExecutor("Office pivot source records");

        if (savedInstanceState != null) {
            pivotTableKey = savedInstanceState.getString(STATE_PIVOT_TABLE_KEY);
            // Clamps the restored offset to zero or more; a Bundle without the key also gives 0.
            recordOffset = Math.max(
                    0,
                    savedInstanceState.getInt(STATE_RECORD_OFFSET)
            );
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // resizeSheet needs a DialogHandle to reach its bottom-sheet behavior and returns early
        // for any other dialog type.
        return new DialogHandle(
                requireContext(),
                R.style.FileActionsDialogTheme
        );
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.spreadsheet_pivot_details_sheet,
                container,
                false
        );
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // The executor is closed here rather than in onStop, so one executor serves repeated
            // start and stop cycles; nulling it makes refreshSource and loadSelectedTable return
            // early.
            executor.close(null);
        }
        executor = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Queued main-thread work is dropped before the views it would touch go away.
        handler.removeCallbacksAndMessages(null);

        View root = getView();

        if (root != null) {
            RecyclerView records = root.findViewById(R.id.pivot_details_records);

            // The adapter was built with this fragment, so detaching it and the picker listener
            // drops the views' references to them.
            records.setAdapter(null);

            Spinner picker = root.findViewById(R.id.pivot_details_picker);

            picker.setOnItemSelectedListener(null);
        }

        recordsAdapter = null;

        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling and dismissing both mark the dialog dismissed and cancel queued tasks, but
        // they leave the executor open until onDestroy.
        dismissed = true;

        if (executor != null) {
            executor.cancelPending();
        }

        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;

        if (executor != null) {
            executor.cancelPending();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key may be null when no table key has been set.
        outState.putString(STATE_PIVOT_TABLE_KEY, pivotTableKey);
        outState.putInt(STATE_RECORD_OFFSET, recordOffset);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Must be set before refreshSource, which returns at once while started is false.
        started = true;

        DialogTouchGuard.install(getDialog());

        // The decor view's visible display frame limits the sheet height in resizeSheet, and its
        // layout changes are watched through the listener.
        decorView = requireActivity().getWindow().getDecorView();

        decorView.addOnLayoutChangeListener(layoutChangeListener);

        // The sheet is sized before the refresh starts the discovery task.
        resizeSheet();

        refreshSource();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AccessibilityUtils.setPaneTitle(
                view,
                getString(R.string.pivot_details_title)
        );

        AccessibilityUtils.setHeading(view.findViewById(R.id.pivot_details_heading), true);

        // All four buttons share one listener class, told apart by a byte code per view: 0 for
        // close, 1 for previous, 2 for next and 3 for retry.
        view.findViewById(R.id.pivot_details_close).setOnClickListener(
                new PivotButtonListener(
                        this,
                        (byte) 0
                )
        );

        view.findViewById(R.id.pivot_details_previous).setOnClickListener(
                new PivotButtonListener(
                        this,
                        (byte) 1
                )
        );

        view.findViewById(R.id.pivot_details_next).setOnClickListener(
                new PivotButtonListener(
                        this,
                        (byte) 2
                )
        );

        view.findViewById(R.id.pivot_details_retry).setOnClickListener(
                new PivotButtonListener(
                        this,
                        (byte) 3
                )
        );

        Spinner picker = view.findViewById(R.id.pivot_details_picker);

        picker.setOnItemSelectedListener(new PivotPickerListener(this));

        RecyclerView records = view.findViewById(R.id.pivot_details_records);

        records.setLayoutManager(new LinearLayoutManager(requireContext()));
        records.setItemAnimator(null);

        recordsAdapter = new PivotRecordsAdapter(this);

        records.setAdapter(recordsAdapter);

        // The waiting text shows until onStart runs refreshSource and its discovery task reports.
        showMessage(
                R.string.lbl_loading_wait,
                false
        );
    }

    @Override
    public void onStop() {
        // Cleared first, so results that arrive during or after stopping fail isTaskCurrent and
        // isStateValid.
        started = false;

        if (executor != null) {
            executor.cancelPending();
        }

        handler.removeCallbacksAndMessages(null);

        // The loaded page is dropped; the next onStart reloads through refreshSource.
        page = null;

        if (recordsAdapter != null) {
            recordsAdapter.page = null;
            recordsAdapter.notifyDataSetChanged();
        }

        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }

        decorView = null;

        super.onStop();
    }

    /**
     * Rejects stale results by executor generation, view identity, dialog state and source state.
     */
    public final boolean isTaskCurrent(
            LatestTaskExecutor owner,
            long generation,
            View root
    ) {
        // A result from a task holding an older root view fails getView() == root once the view is
        // recreated, and one whose executor was closed fails owner == executor because the field
        // is then null or another executor.
        return started
                && !dismissed
                && getView() == root
                && owner == executor
                && owner.isCurrent(generation)
                && isSourceAvailable();
    }

    /**
     * Returns whether the dialog is showing in a resumed host whose state has not been saved.
     */
    public final boolean isStateValid() {
        FragmentActivity activity = getActivity();
        // Beyond isTaskCurrent's checks, this needs a lifecycle state of at least RESUMED, a
        // parent fragment manager whose state is not saved, and a dialog that is showing.
        return started
                && !dismissed
                && isAdded()
                && getView() != null
                && isSourceAvailable()
                && activity != null
                && ((LifecycleRegistry) activity.getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0
                && !getParentFragmentManager().isStateSaved()
                && getDialog() != null
                && getDialog().isShowing();
    }

    public void refreshSource() {
        if (!started
                || dismissed
                || getView() == null
        ) {
            return;
        }
        if (executor == null) {
            return;
        }

        // Pending work is cancelled and all results cleared before the source check, so an
        // unavailable source never leaves old tables or records on screen.
        executor.cancelPending();
        tables = Collections.emptyList();
        selectedIndex = RecyclerView.NO_POSITION;
        page = null;
        if (recordsAdapter != null) {
            recordsAdapter.page = null;
            recordsAdapter.notifyDataSetChanged();
        }

        if (!isSourceAvailable()) {
            // An unavailable source shows the waiting text with no retry button and submits no
            // task.
            showMessage(R.string.lbl_loading_wait, false);
            return;
        }

        View root = getView();
        String sourcePath = requireArguments().getString(ARG_SOURCE_PATH);
        String sheetName = requireArguments().getString(ARG_SHEET_NAME);
        // loading is set before updatePagingButtons so the picker and paging buttons are disabled
        // while discovery runs.
        loading = true;
        showStatus(R.string.lbl_loading_wait, false);
        updatePagingButtons();
        // The task receives the executor and root view, the values isTaskCurrent compares against.
        executor.submit(new PivotDiscoveryTask(this, sourcePath, sheetName, executor, root));
    }

    /**
     * Sizes the bottom sheet to a share of the visible display height and expands it.
     */
    public final void resizeSheet() {
        View root = getView();

        if (!(getDialog() instanceof DialogHandle dialog)) {
            return;
        }
        if (!isAdded() || root == null) {
            return;
        }

        // Starts from the full display height; a smaller visible window frame, as when the
        // keyboard is open, lowers it, for example 2400 to 1800, and a zero-height frame is
        // ignored.
        int visibleHeight = getResources().getDisplayMetrics().heightPixels;

        if (decorView != null) {
            Rect displayFrame = new Rect();

            decorView.getWindowVisibleDisplayFrame(displayFrame);

            if (displayFrame.height() > 0) {
                visibleHeight = Math.min(visibleHeight, displayFrame.height());
            }
        }

        boolean landscape =
                getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;

        // Landscape takes a larger share of the visible height than portrait.
        int expandedHeight = SizeMath.scale(
                visibleHeight,
                landscape ? 0.90F : 0.72F,
                1
        );

        ViewGroup.LayoutParams rootParams = root.getLayoutParams();

        if (rootParams != null
                && rootParams.height != ViewGroup.LayoutParams.MATCH_PARENT
        ) {
            // The content root is forced to fill the sheet so it takes the height set on the
            // container below.
            rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            root.setLayoutParams(rootParams);
        }

        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();

        // skipCollapsed lets the sheet go straight to expanded, and the max height caps the
        // content-fitted sheet at expandedHeight.
        behavior.setFitToContents(true);
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setMaxHeight(expandedHeight);

        FrameLayout bottomSheet = dialog.findViewById(
                net.telrario.officereader.R.id.design_bottom_sheet
        );

        if (bottomSheet != null) {
            ViewGroup.LayoutParams sheetParams = bottomSheet.getLayoutParams();
            // The container height is reassigned only when it differs, but a layout pass is
            // requested in every case.
            if (sheetParams != null && sheetParams.height != expandedHeight) {
                sheetParams.height = expandedHeight;

                bottomSheet.setLayoutParams(sheetParams);
            }
            bottomSheet.requestLayout();
        }

        // Expanded on every call, so a resize after rotation also reopens the sheet fully.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Returns whether the host activity still shows the source path and sheet named in the
     * dialog arguments.
     */
    public final boolean isSourceAvailable() {
        Activity activity = getActivity();
        Bundle args = getArguments();
        // False when the activity is not a Host, is finishing or destroyed, or when either
        // argument is missing.
        return activity instanceof Host host
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && args != null
                && args.getString(ARG_SOURCE_PATH) != null
                && args.getString(ARG_SHEET_NAME) != null
                && host.isPivotSourceCurrent(
                        args.getString(ARG_SOURCE_PATH),
                        args.getString(ARG_SHEET_NAME)
                );
    }

    public final void loadSelectedTable() {
        // The range check rejects both -1 and an index left over from a table list that has since
        // been replaced.
        if (!started
                || dismissed
                || !isSourceAvailable()
                || selectedIndex < 0
                || selectedIndex >= tables.size()) {
            return;
        }
        PivotTableDetails.Table table = tables.get(selectedIndex);
        View root = getView();
        if (root == null || executor == null) {
            return;
        }
        TextView location = root.findViewById(R.id.pivot_details_location);
        location.setText(
                getString(
                        R.string.pivot_details_table_location,
                        table.sheetName,
                        table.name,
                        table.reference
                )
        );
        // Old records are cleared before either branch, so an unsupported table never shows
        // another table's rows.
        page = null;
        recordsAdapter.page = null;
        recordsAdapter.notifyDataSetChanged();
        if (!table.supportsDetails) {
            // Pending work is cancelled so an earlier page load cannot replace the unavailable
            // message.
            executor.cancelPending();
            int reason;
            if (table.unavailableReason
                    == PivotTableDetails.UnavailableReason.CACHE_NOT_FOUND) {
                reason = R.string.pivot_details_no_cache;
            } else if (table.unavailableReason
                    == PivotTableDetails.UnavailableReason.OLAP_CACHE) {
                reason = R.string.pivot_details_olap;
            } else {
                // Any reason other than a missing cache or an OLAP cache falls through to the
                // not-saved message.
                reason = R.string.pivot_details_not_saved;
            }
            showMessage(reason, false);
            return;
        }
        loading = true;
        showStatus(R.string.lbl_loading_wait, false);
        updatePagingButtons();
        // The offset is read once when the task is submitted; later changes to recordOffset do not
        // reach this task.
        int offset = recordOffset;
        // isSourceAvailable has already confirmed that the path argument is non-null.
        File workbook = new File(requireArguments().getString(ARG_SOURCE_PATH));
        executor.submit(new PivotPageLoader(this, workbook, table, offset, executor, root));
    }

    public final void showMessage(int message, boolean retry) {
        // Unlike showStatus, this also ends loading and clears the records before the buttons are
        // updated.
        loading = false;
        page = null;
        if (recordsAdapter != null) {
            recordsAdapter.page = null;
            recordsAdapter.notifyDataSetChanged();
        }
        showStatus(message, retry);
        updatePagingButtons();
    }

    public final void showStatus(int message, boolean retry) {
        View root = getView();
        if (root == null) {
            return;
        }
        TextView status = root.findViewById(R.id.pivot_details_status);
        status.setText(message);
        status.setVisibility(View.VISIBLE);
        // The retry button shows only when retry is true, and the range text is cleared with every
        // status.
        root.findViewById(R.id.pivot_details_retry).setVisibility(
                retry
                        ? View.VISIBLE
                        : View.GONE
        );
        ((TextView) root.findViewById(R.id.pivot_details_range))
                .setText("");
    }

    public final void updatePagingButtons() {
        View root = getView();
        if (root == null) {
            return;
        }
        // With offset 0 and a page whose hasMore is true, previous stays disabled and next is
        // enabled; both stay disabled while loading or with no page.
        root.findViewById(R.id.pivot_details_previous).setEnabled(
                !loading
                        && page != null
                        && recordOffset > 0
        );
        root.findViewById(R.id.pivot_details_next).setEnabled(
                !loading
                        && page != null
                        && page.hasMore
        );
        root.findViewById(R.id.pivot_details_picker).setEnabled(!loading);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, for example 16 dp at density 2.75 gives 44 px.
        return Math.round(
                dp * context.getResources().getDisplayMetrics().density
        );
    }

    public static String tableLabel(PivotTableDetails.Table table) {
        // Two lines, the table name above its reference, for example "Sales" then "A3:D20".
        return table.name
                + "\n"
                + table.reference;
    }

}
