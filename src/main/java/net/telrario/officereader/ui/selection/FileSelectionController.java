/*
 * Runs a multi-file selection mode over items supplied by a FileSelectionDelegate. A bottom
 * toolbar, or a side panel when one is set up and its condition holds, shows the selected count
 * and total size, plus share, delete or remove, zip and paged batch-share actions. install keeps a
 * single controller per activity as a tag on the window's decor view and registers it as a
 * lifecycle observer. Every change to selectedByKey ends in refreshUi, which saves the selection
 * into the retained FileSelectionState, redraws the toolbar and batch panel, then places and syncs
 * the panel. selectionGeneration and sizeVersion let late share and size results tell whether the
 * selection they worked on is still current, and busy locks most actions while an operation runs.
 */
package net.telrario.officereader.ui.selection;

import androidx.activity.OnBackPressedCallback;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.FileSelectionTask;
import unnamed.GlobalLayoutListener;
import unnamed.FileSelectionLayoutListener;
import unnamed.AdParams;
import unnamed.HostActivity;
import unnamed.DispatchTask3;
import unnamed.SelectedFilesAdapter;
import unnamed.SelectionPopup;
import unnamed.MaintenanceTask;
import unnamed.SelectionBatch;
import unnamed.ThemeUtils;
import unnamed.AppBarOffsetListener;
import unnamed.ControllerRunnable;
import unnamed.ErrorLogger;
import unnamed.ControllerSupplier;
import unnamed.ZipTask;

/**
 * Only onStart, onStop and onDestroy do work among the lifecycle callbacks; the others are empty.
 */
public final class FileSelectionController implements DefaultLifecycleObserver {
    /**
     * Selections larger than this are shared in pages of this size, e.g. 250 files become pages
     * 1–100, 101–200 and 201–250.
     */
    private static final int BATCH_SIZE = 100;

    public final HostActivity activity;
    public final FileSelectionState state;
    public final CoordinatorLayout coordinator;
    public final View contentView;
    public final AppBarLayout appBar;
    /**
     * Views hidden while selecting; null entries are skipped, and each hidden view's earlier
     * visibility is kept in hiddenViewVisibilities so clearSelection can restore it.
     */
    public final View[] optionalViews;
    public final View toolbar;
    /**
     * Copy of the toolbar's bottom-gravity params, taken before the toolbar is first added;
     * updateTabletPanel copies it again each time it moves the toolbar back into the coordinator.
     */
    public final CoordinatorLayout.LayoutParams toolbarLayoutParams;
    public final TextView countText;
    public final TextView totalSizeText;
    public final View reviewToggle;
    public final View reviewChevron;
    public final ImageButton selectAllButton;
    public final View shareButton;
    public final View deleteButton;
    public final View closeButton;
    public final View batchPanel;
    public final TextView batchTitleText;
    public final TextView batchHintText;
    public final TextView batchShareButton;
    public final View batchNextButton;
    public final TextView batchZipButton;
    public final OnBackPressedCallback backCallback;
    /**
     * Removed from the coordinator's message queue by clearSelection and onDestroy, so a posted
     * run cannot outlive the selection or the controller.
     */
    public final ControllerRunnable pendingLayoutRunnable = new ControllerRunnable(this, (byte) 5);
    /**
     * Compares views by identity rather than equals, mapping each hidden view to the visibility it
     * had before selection mode.
     */
    public final IdentityHashMap<View, Integer> hiddenViewVisibilities = new IdentityHashMap<>();
    public final FileSelectionLayoutListener layoutChangeListener;
    public final AppBarOffsetListener appBarOffsetListener;
    /**
     * Keyed by item key; insertion order is selection order, and getSelectedFiles, the review
     * popup and batch pages all follow it. syncSelection may swap the values for the delegate's
     * newer item objects under the same keys.
     */
    public final LinkedHashMap<String, SelectedFile> selectedByKey = new LinkedHashMap<>();
    /**
     * Every item the delegate currently offers; toggle only accepts keys found here, and
     * select-all copies it whole into selectedByKey.
     */
    public final LinkedHashMap<String, SelectedFile> allFilesByKey = new LinkedHashMap<>();
    public final GlobalLayoutListener globalLayoutListener = new GlobalLayoutListener((byte) 0, this);
    /**
     * Non-null exactly while selection mode is on; isSelecting, refreshUi and syncTabletPanel all
     * key off it.
     */
    public FileSelectionDelegate activeDelegate;
    public FileSelectionPanel tabletPanel;
    public BooleanSupplier tabletPanelCondition;
    public Runnable panelChangeCallback;
    public SelectionPopup selectionPopup;
    public FileDeleteDialog actionDialog;
    public AlertDialog zipDialog;
    /**
     * While non-null, the batch panel shows zip progress and the zip button acts as cancel; the
     * batch zip button's click handler tests it.
     */
    public ZipTask zipTask;
    /**
     * Progress values read by refreshBatchPanel to build the zip progress title.
     */
    public int zipProgressDone;
    public int zipProgressTotal;
    public long zipProgressBytes;
    public boolean usingTabletPanel;
    /**
     * Bottom padding contentView had on entering selection mode; restored on clear and used as the
     * floor for the toolbar padding.
     */
    public int savedPaddingBottom;
    /**
     * Bumped whenever a selection starts, ends or is invalidated; share callbacks and dialogs
     * capture it, and onShareComplete drops results whose captured value no longer matches.
     */
    public int selectionGeneration;
    /**
     * Bumped when an action dialog opens and again on each dismissal, so an id handed to a dialog
     * only stays current while that dialog is registered.
     */
    public int dialogGeneration;
    /**
     * Bumped per size computation and on clear; an async size result is shown only if the version
     * it captured still matches.
     */
    public int sizeVersion;
    /**
     * Set while a share runs and cleared on completion, zip cancel, stop or clear; while true,
     * refreshUi leaves the saved state alone and most actions refuse to start.
     */
    public boolean busy;
    public boolean destroyed;
    /**
     * When true, clearSelection, onStop and syncSelection leave busy and the FileSelectionActions
     * observer as they are.
     */
    public boolean retainActions;
    /**
     * The list whose size was last computed; refreshUi compares the current selection against it
     * to skip redundant size work.
     */
    public List<SelectedFile> lastSelection = Collections.emptyList();
    /**
     * Holds a message that showMessage received while the activity was not started; cleared on
     * destroy.
     */
    public String pendingMessage;
    public int pendingMessageTitle;

    /**
     * Idempotent per activity: an existing controller found through the decor-view tag is returned
     * as is, and optionalViews from a repeated call are ignored.
     */
    public static FileSelectionController install(
            final HostActivity activity,
            final CoordinatorLayout coordinator,
            final View contentView,
            final AppBarLayout appBar,
            final View... optionalViews) {
        final FileSelectionController existing = find(activity);
        if (existing != null) return existing;
        final FileSelectionController controller =
                new FileSelectionController(activity, coordinator, contentView, appBar, optionalViews);
        activity.getWindow()
                .getDecorView()
                .setTag(R.id.file_selection_controller, controller);
        activity.getLifecycle().addObserver(controller);
        return controller;
    }

    /**
     * Unwraps ContextWrapper layers until a HostActivity is reached, then reads the controller
     * tag; the identity set stops loops where a wrapper's base context leads back to an already
     * visited one. Returns null when no HostActivity is found or the tag holds something else.
     */
    public static FileSelectionController find(Context context) {
        Set<Context> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        while (context != null && visited.add(context)) {
            if (context instanceof HostActivity) {
                final Object controller =
                        ((HostActivity) context).getWindow().getDecorView().getTag(R.id.file_selection_controller);
                return controller instanceof FileSelectionController
                        ? (FileSelectionController) controller
                        : null;
            }
            context = context instanceof android.content.ContextWrapper
                    ? ((android.content.ContextWrapper) context).getBaseContext()
                    : null;
        }
        return null;
    }

    /**
     * Inflates the toolbar into the coordinator, hidden and bottom-aligned, and wires all buttons
     * and layout listeners. The back callback starts disabled, so back presses go to other
     * handlers until enterSelectionMode enables it.
     */
    public FileSelectionController(
            final HostActivity activity,
            final CoordinatorLayout coordinator,
            final View contentView,
            final AppBarLayout appBar,
            final View[] optionalViews) {
        this.activity = activity;
        // Scoped to the activity through ViewModelProvider, so this state outlives configuration
        // changes and lets syncSelection restore a selection in the recreated activity.
        this.state = new ViewModelProvider(activity).get(FileSelectionState.class);
        this.coordinator = coordinator;
        this.contentView = contentView;
        this.appBar = appBar;
        this.optionalViews = optionalViews;
        final LayoutInflater inflater = LayoutInflater.from(activity);
        toolbar = inflater.inflate(R.layout.file_selection_toolbar, coordinator, false);
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        // The copy is taken before addView, so the saved template is never the instance attached
        // to the toolbar.
        toolbarLayoutParams = new CoordinatorLayout.LayoutParams(params);
        coordinator.addView(toolbar, params);
        toolbar.setVisibility(View.GONE);
        countText = toolbar.findViewById(R.id.file_selection_count);
        totalSizeText = toolbar.findViewById(R.id.file_selection_total_size);
        reviewToggle = toolbar.findViewById(R.id.file_selection_review_toggle);
        reviewChevron = toolbar.findViewById(R.id.file_selection_review_chevron);
        reviewToggle.setOnClickListener(v -> toggleReviewPopup());
        ThemeUtils.setAccessibilityDelegate(reviewToggle, new AdParams((byte) 0));
        // The toolbar's own listener is not removed in onDestroy; the toolbar itself is detached
        // from its parent there instead.
        toolbar.addOnLayoutChangeListener(new FileSelectionLayoutListener(this, (byte) 0));
        // Kept in a field because the same listener instance goes on both contentView and the
        // coordinator and must be removed from both on destroy.
        layoutChangeListener = new FileSelectionLayoutListener(this, (byte) 1);
        contentView.addOnLayoutChangeListener(layoutChangeListener);
        coordinator.addOnLayoutChangeListener(layoutChangeListener);
        appBarOffsetListener = new AppBarOffsetListener(this, coordinator);
        appBar.addOnOffsetChangedListener(appBarOffsetListener);
        selectAllButton = toolbar.findViewById(R.id.file_selection_all);
        shareButton = toolbar.findViewById(R.id.file_selection_share);
        deleteButton = toolbar.findViewById(R.id.file_selection_delete);
        closeButton = toolbar.findViewById(R.id.file_selection_close);
        batchPanel = toolbar.findViewById(R.id.file_selection_batch);
        batchTitleText = toolbar.findViewById(R.id.file_selection_batch_title);
        batchHintText = toolbar.findViewById(R.id.file_selection_batch_hint);
        batchShareButton = toolbar.findViewById(R.id.file_selection_batch_share);
        batchNextButton = toolbar.findViewById(R.id.file_selection_batch_next);
        batchZipButton = toolbar.findViewById(R.id.file_selection_batch_zip);
        batchZipButton.setContentDescription(activity.getString(R.string.file_selection_zip_title));
        batchShareButton.setOnClickListener(v -> shareSelection());
        batchNextButton.setOnClickListener(v -> nextBatch());
        // One button either starts a zip or cancels the running one; refreshBatchPanel switches
        // its text and description to match.
        batchZipButton.setOnClickListener(v -> {
            if (zipTask != null) cancelZipTask(); else zipSelection();
        });
        toolbar.findViewById(R.id.file_selection_batch_close)
                .setOnClickListener(v -> closeBatch());
        // Only these three get a fixed tooltip here; select-all and delete change their
        // descriptions with state, so refreshUi resets their tooltips each time.
        for (final View action : new View[] {shareButton, deleteButton, closeButton}) {
            action.setTooltipText(action.getContentDescription());
        }
        selectAllButton.setOnClickListener(v -> toggleSelectAll());
        shareButton.setOnClickListener(v -> shareSelection());
        deleteButton.setOnClickListener(v -> showActionDialog());
        closeButton.setOnClickListener(v -> clear());
        // handleBackPressed's return value is not used here; the callback is only enabled in
        // selection mode, when the method always returns true.
        backCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        };
        // Registered with the activity as lifecycle owner; onDestroy also removes it explicitly.
        activity.getOnBackPressedDispatcher().addCallback(activity, backCallback);
    }

    /**
     * Only the two removal actions get their own labels; every other value, including null, falls
     * through to the delete label.
     */
    public static int actionLabel(final FileSelectionActions.Action action) {
        if (action == FileSelectionActions.Action.REMOVE_RECENT) {
            return R.string.lbl_remove_recent;
        }
        if (action == FileSelectionActions.Action.REMOVE_STARRED) {
            return R.string.lbl_remove_starred;
        }
        return R.string.lbl_delete;
    }

    /**
     * Builds a key map in the delegate's order and skips null items; with duplicate keys the later
     * item wins but keeps the first key's position, as LinkedHashMap.put does.
     */
    public static LinkedHashMap<String, SelectedFile> itemsByKey(final FileSelectionDelegate delegate) {
        final LinkedHashMap<String, SelectedFile> items = new LinkedHashMap<>();
        for (final SelectedFile item : delegate.getItems()) {
            if (item != null) {
                items.put(item.getKey(), item);
            }
        }
        return items;
    }

    /**
     * Disabled actions are dimmed to 35% opacity in addition to being disabled.
     */
    public static void setActionEnabled(final View view, final boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0F : 0.35F);
    }

    // region Public API
    public boolean isActive(final FileSelectionDelegate delegate) {
        // The null check makes isActive(null) false even while no delegate is active.
        return delegate == activeDelegate && activeDelegate != null;
    }

    public boolean isSelected(final FileSelectionDelegate delegate, final SelectedFile item) {
        return isActive(delegate) && item != null
                && selectedByKey.containsKey(item.getKey());
    }

    public boolean isSelecting() {
        return activeDelegate != null;
    }

    public boolean isUsingTabletPanel() {
        return isSelecting() && usingTabletPanel;
    }

    public int getSelectedCount() {
        return selectedByKey.size();
    }

    public List<SelectedFile> getSelectedFiles() {
        return new ArrayList<>(selectedByKey.values());
    }

    /**
     * Ignored while destroyed, busy or a zip dialog is open, and when the item is not among the
     * delegate's items. Any previous selection is fully cleared first, including the saved state,
     * so the new selection begins with exactly this one item.
     */
    public void start(final FileSelectionDelegate delegate, final SelectedFile item) {
        if (destroyed || busy || zipDialog != null) return;
        if (delegate == null || item == null) return;
        final LinkedHashMap<String, SelectedFile> items = itemsByKey(delegate);
        if (!items.containsKey(item.getKey())) return;
        if (activeDelegate != null) clear();
        activeDelegate = delegate;
        allFilesByKey.putAll(items);
        selectedByKey.put(item.getKey(), item);
        selectionGeneration++;
        enterSelectionMode();
        refreshUi();
        delegate.notifySelectionChanged();
        coordinator.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Ignored while busy or while a delete or zip dialog is open, so a dialog's file list cannot
     * change underneath it; items outside allFilesByKey are ignored too.
     */
    public void toggle(final FileSelectionDelegate delegate, final SelectedFile item) {
        if (!isActive(delegate) || busy || actionDialog != null || zipDialog != null
                || item == null || !allFilesByKey.containsKey(item.getKey())) return;
        final String key = item.getKey();
        // remove returns null when the key was absent, so a single lookup decides between adding
        // and removing.
        if (selectedByKey.remove(key) == null) selectedByKey.put(item.getKey(), item);
        refreshUi();
        delegate.notifySelectionChanged();
    }

    public void clear() {
        clearSelection(true);
    }

    /**
     * Runs once per controller; later calls are ignored. shouldUseTabletPanel is evaluated again
     * on every updateTabletPanel, and onPanelChanged runs on entering and on leaving selection
     * mode.
     */
    public void setTabletPanelHost(
            final FrameLayout container,
            final BooleanSupplier shouldUseTabletPanel,
            final Runnable onPanelChanged) {
        if (destroyed || tabletPanel != null) return;
        tabletPanelCondition = shouldUseTabletPanel;
        panelChangeCallback = onPanelChanged;
        tabletPanel = new FileSelectionPanel(
                activity,
                container,
                new ControllerRunnable(this, (byte) 0),
                new ControllerRunnable(this, (byte) 1),
                new ControllerRunnable(this, (byte) 2),
                new ControllerRunnable(this, (byte) 3),
                new ControllerRunnable(this, (byte) 4),
                new ControllerSupplier(this, (byte) 0));
        // Removed in onDestroy when the tree observer is still alive.
        coordinator.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        updateTabletPanel();
    }

    /**
     * Passes restoreAllowed as true, so a saved selection may be restored even while the delegate
     * reports no items.
     */
    public void onItemsChanged(final FileSelectionDelegate delegate) {
        syncSelection(delegate, true);
    }

    /**
     * During a configuration change the saved state is kept so the recreated activity's delegate
     * can restore the selection; otherwise it is wiped too.
     */
    public void onDetached(final FileSelectionDelegate delegate) {
        if (isActive(delegate)) clearSelection(!activity.isChangingConfigurations());
    }

    /**
     * Each press peels off one layer in this order: action dialog, zip dialog, running zip, review
     * popup, batch, and finally the selection. For example, with a batch open and the popup
     * showing, the first press closes the popup, the second leaves the batch and the third ends
     * selection mode.
     */
    public boolean handleBackPressed() {
        if (!isSelecting()) return false;
        if (actionDialog != null) {
            dismissActionDialog();
            return true;
        }
        if (zipDialog != null) {
            // The field is nulled before dismissing, so any check made during dismissal already
            // sees no zip dialog.
            final AlertDialog dialog = zipDialog;
            zipDialog = null;
            DialogUtils.dismiss(dialog);
            return true;
        }
        if (zipTask != null) {
            cancelZipTask();
            return true;
        }
        if (selectionPopup != null && selectionPopup.isShowing()) {
            dismissSelectionPopup();
            return true;
        }
        // A batch can only be left when nothing is running; while a batch share is busy, back
        // falls through to clear().
        if (!busy && state.batch != null) {
            state.batch = null;
            refreshUi();
            return true;
        }
        clear();
        return true;
    }
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(final LifecycleOwner owner) {
    }

    @Override
    public void onStart(final LifecycleOwner owner) {
        // Posted to the coordinator's message queue rather than run inline, so it runs after the
        // current start callback returns.
        coordinator.post(new ControllerRunnable(this, (byte) 6));
    }

    @Override
    public void onResume(final LifecycleOwner owner) {
    }

    @Override
    public void onPause(final LifecycleOwner owner) {
    }

    /**
     * Dialogs, the popup and a running zip are torn down because they need a started activity.
     * Unless retainActions is set, a pending action is detached and busy is reset, so the toolbar
     * is usable again on return; the selection itself is kept.
     */
    @Override
    public void onStop(final LifecycleOwner owner) {
        dismissSelectionPopup();
        dismissActionDialog();
        final AlertDialog dialog = zipDialog;
        zipDialog = null;
        if (dialog != null) DialogUtils.dismiss(dialog);
        cancelZipTask();
        if (busy && !retainActions) {
            FileSelectionActions.detachObserver(activity);
            busy = false;
            refreshUi();
        }
    }

    /**
     * clearSelection runs before destroyed is set, because its updateTabletPanel and
     * panel-callback steps would otherwise return early; afterwards every listener, view, tag and
     * observer the controller added is removed.
     */
    @Override
    public void onDestroy(final LifecycleOwner owner) {
        clearSelection(!activity.isChangingConfigurations());
        destroyed = true;
        pendingMessage = null;
        backCallback.remove();
        coordinator.removeCallbacks(pendingLayoutRunnable);
        contentView.removeOnLayoutChangeListener(layoutChangeListener);
        coordinator.removeOnLayoutChangeListener(layoutChangeListener);
        appBar.removeOnOffsetChangedListener(appBarOffsetListener);
        // ViewTreeObserver methods throw IllegalStateException once the observer is no longer
        // alive, hence the check.
        if (coordinator.getViewTreeObserver().isAlive()) {
            coordinator.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        final ViewParent toolbarParent = toolbar.getParent();
        if (toolbarParent instanceof ViewGroup) {
            ((ViewGroup) toolbarParent).removeView(toolbar);
        }
        if (tabletPanel != null && tabletPanel.rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tabletPanel.rootView.getParent()).removeView(tabletPanel.rootView);
        }
        // Clearing the tag lets a later install on this window create a fresh controller instead
        // of returning this one.
        activity.getWindow().getDecorView().setTag(R.id.file_selection_controller, null);
        activity.getLifecycle().removeObserver(this);
    }
    // endregion

    // region Actions and state
    public final void cancelZipTask() {
        final ZipTask task = zipTask;
        zipTask = null;
        if (task == null) return;
        task.cancel();
        busy = false;
        refreshUi();
    }

    /**
     * clearState false keeps the ViewModel copy for restoring after recreation. The steps before
     * the delegate check run even when no selection is active, so a pending zip, a busy action and
     * the saved state are cleaned up either way.
     */
    public final void clearSelection(final boolean clearState) {
        final AlertDialog dialog = zipDialog;
        zipDialog = null;
        if (dialog != null) DialogUtils.dismiss(dialog);
        cancelZipTask();
        if (!retainActions) {
            FileSelectionActions.detachObserver(activity);
            busy = false;
        }
        if (clearState) {
            state.ownerKey = null;
            state.selectedFiles = Collections.emptyList();
            state.batch = null;
        }
        final FileSelectionDelegate delegate = activeDelegate;
        if (delegate == null) return;
        activeDelegate = null;
        selectedByKey.clear();
        allFilesByKey.clear();
        dismissSelectionPopup();
        // Bumping the version makes any size lookup still in flight drop its result.
        sizeVersion++;
        lastSelection = Collections.emptyList();
        // Bumping the generation makes in-flight share and dialog callbacks take their stale path.
        selectionGeneration++;
        dismissActionDialog();
        coordinator.removeCallbacks(pendingLayoutRunnable);
        toolbar.animate().cancel();
        toolbar.setVisibility(View.GONE);
        toolbar.setAlpha(1f);
        toolbar.setTranslationY(0f);
        updateTabletPanel();
        contentView.setPadding(
                contentView.getPaddingLeft(),
                contentView.getPaddingTop(),
                contentView.getPaddingRight(),
                savedPaddingBottom);
        for (final Map.Entry<View, Integer> hidden : hiddenViewVisibilities.entrySet()) {
            hidden.getKey().setVisibility(hidden.getValue());
        }
        hiddenViewVisibilities.clear();
        backCallback.setEnabled(false);
        // Notified after activeDelegate is nulled, so isSelected already returns false for all of
        // this delegate's items.
        delegate.notifySelectionChanged();
        if (panelChangeCallback != null) panelChangeCallback.run();
    }

    /**
     * Captures an unmodifiable snapshot of the files, the current generation, a fresh dialog id,
     * the delegate and its action, and hands them to the confirm task, so confirmation acts on
     * exactly what the dialog listed.
     */
    public final void showActionDialog() {
        if (busy || selectedByKey.isEmpty() || actionDialog != null || zipDialog != null
                || !isStartedAndUsable()) return;
        final List<SelectedFile> files = Collections.unmodifiableList(getSelectedFiles());
        final int generation = selectionGeneration;
        // Pre-increment gives this dialog a new id; the increment in dismissActionDialog makes
        // that id stale once the dialog goes away.
        final int dialogId = ++dialogGeneration;
        final FileSelectionDelegate delegate = activeDelegate;
        final FileSelectionActions.Action action = delegate.action;
        dismissSelectionPopup();
        final FileSelectionTask onConfirm =
                new FileSelectionTask(this, dialogId, delegate, generation, files, action);
        final FileDeleteDialog dialog = new FileDeleteDialog(activity, files, action, onConfirm);
        actionDialog = dialog;
        dialog.setOnDismissListener(d -> {
            // Only the dialog still registered is cleared; a newer one keeps its slot.
            if (actionDialog == dialog) dismissActionDialog();
        });
        // A failure to show is logged and the slot cleared, so actionDialog != null does not block
        // later dialogs.
        try {
            DialogUtils.showGuarded(dialog);
        } catch (RuntimeException e) {
            dismissActionDialog();
            ErrorLogger.log(e);
        }
    }

    /**
     * Asks for confirmation first, passing the generation and selection snapshot to the confirm
     * task; the review popup is closed so only one overlay is open.
     */
    public final void zipSelection() {
        if (!isStartedAndUsable() || busy || actionDialog != null || zipDialog != null
                || selectedByKey.isEmpty()) return;
        dismissSelectionPopup();
        final List<SelectedFile> selected = getSelectedFiles();
        final int generation = selectionGeneration;
        zipDialog = AppMessageDialog.showOptional(activity, R.string.file_selection_zip_title,
                activity.getString(R.string.file_selection_zip_question, selected.size()),
                R.string.file_selection_zip_prepare, new DispatchTask3(this, generation, selected, (byte) 6),
                R.string.lbl_cancel, new ControllerRunnable(this, (byte) 7));
    }

    /**
     * All-or-nothing toggle: if every available item is selected it deselects all, otherwise it
     * selects all. With an empty item list both sizes are 0, so it clears an already empty
     * selection.
     */
    public final void toggleSelectAll() {
        if (activeDelegate == null || busy || actionDialog != null || zipDialog != null) return;
        if (selectedByKey.size() == allFilesByKey.size()) {
            selectedByKey.clear();
        } else {
            selectedByKey.clear();
            selectedByKey.putAll(allFilesByKey);
        }
        refreshUi();
        activeDelegate.notifySelectionChanged();
    }

    /**
     * Three paths: with an active batch it shares the current page; above BATCH_SIZE files it only
     * creates a batch and waits for the user to share page by page; otherwise it shares the whole
     * selection at once.
     */
    public final void shareSelection() {
        if (!isStartedAndUsable() || busy || actionDialog != null || zipDialog != null
                || selectedByKey.isEmpty()) return;
        final List<SelectedFile> selected = getSelectedFiles();
        final SelectionBatch batch = state.batch;
        if (batch != null) {
            // Page slice, e.g. index 2 of 250 files gives subList(200, 250); the copy keeps later
            // changes to batch.files out of the list being shared.
            final ArrayList<SelectedFile> batchFiles = (ArrayList<SelectedFile>) batch.files;
            final List<SelectedFile> batchItems = Collections.unmodifiableList(new ArrayList<>(batchFiles.subList(
                    batch.index * BATCH_SIZE,
                    Math.min(batchFiles.size(), batch.index * BATCH_SIZE + BATCH_SIZE))));
            final int generation = selectionGeneration;
            busy = true;
            refreshUi();
            // The callback carries this batch, so completion marks only this batch as opened, and
            // only if it is still the saved one.
            FileSelectionActions.share(activity, batchItems, result -> onShareComplete(generation, batch, result));
            return;
        }
        if (selected.size() > BATCH_SIZE) {
            dismissSelectionPopup();
            final SelectionBatch createdBatch = new SelectionBatch();
            createdBatch.files = new ArrayList<>();
            // De-duplicates by key while keeping first positions, so pages never repeat a file.
            final LinkedHashMap<String, SelectedFile> unique = new LinkedHashMap<>();
            for (final SelectedFile item : selected) {
                if (item != null) {
                    unique.put(item.getKey(), item);
                }
            }
            ((ArrayList<SelectedFile>) createdBatch.files).addAll(unique.values());
            if (((ArrayList<SelectedFile>) createdBatch.files).isEmpty()) {
                throw new IllegalStateException("Empty selection");
            }
            // Only the batch is stored here; refreshUi swaps the toolbar to the batch panel, where
            // Share sends the first page.
            state.batch = createdBatch;
            refreshUi();
            return;
        }
        final int generation = selectionGeneration;
        busy = true;
        refreshUi();
        FileSelectionActions.share(activity, selected, result -> onShareComplete(generation, null, result));
    }

    /**
     * Padding is saved before updateTabletPanel adds toolbar padding; otherwise savedPaddingBottom
     * would include the dock height and clear() could not restore the original value.
     */
    public final void enterSelectionMode() {
        final Window window = activity.getWindow();
        // Hides the soft keyboard (insets type 8).
        WindowCompat.getInsetsController(window, coordinator).hide(WindowInsetsCompat.Type.ime());
        savedPaddingBottom = contentView.getPaddingBottom();
        // Each non-null optional view's current visibility is stored before it is hidden, so
        // clear() restores whatever it was, not simply VISIBLE.
        for (final View view : optionalViews) {
            if (view == null) continue;
            final Integer visibility = view.getVisibility();
            hiddenViewVisibilities.put(view, visibility);
            view.setVisibility(View.GONE);
        }
        if (panelChangeCallback != null) panelChangeCallback.run();
        updateTabletPanel();
        refreshIfSelecting();
        toolbar.bringToFront();
        backCallback.setEnabled(true);
        // Slides the toolbar up from 16dp below while fading it in over 180 ms, e.g. density 2.75
        // gives a 44 px start offset; skipped when the panel hosts the toolbar or animators are
        // disabled system-wide.
        if (!usingTabletPanel && ValueAnimator.areAnimatorsEnabled()) {
            final float density = activity.getResources().getDisplayMetrics().density;
            toolbar.setTranslationY(Math.round(16.0F * density));
            toolbar.setAlpha(0f);
            toolbar.animate().alpha(1f).translationY(0f)
                    .setDuration(180L).start();
        }
    }

    /**
     * Does nothing once destroyed or finishing; while the activity is not started, the title and
     * text go into the pending fields instead of a dialog.
     */
    public final void showMessage(final int titleRes, final String message) {
        if (!isUsable()) return;
        if (!isStartedAndUsable()) {
            pendingMessageTitle = titleRes;
            pendingMessage = message;
            return;
        }
        AppMessageDialog.showOptional(activity, titleRes, message, R.string.lbl_close,
                new MaintenanceTask((byte) 11), 0, null);
    }

    /**
     * A share finished. Results of an older selection are dropped. A batch page counts as opened,
     * which enables Next; a whole-selection share that reached every file ends selection mode.
     */
    public final void onShareComplete(final int generation, final SelectionBatch batch,
                                      final FileSelectionActions.Result result) {
        // busy is cleared before the stale check, so the toolbar unlocks even when the result
        // belongs to an older selection.
        busy = false;
        if (generation != selectionGeneration) {
            refreshUi();
            return;
        }
        if (batch != null) {
            // A batch replaced or dropped in the meantime is not marked, so Next is only enabled
            // for the batch still shown.
            if (state.batch == batch) batch.opened = true;
        } else if (result != null && result.failed.isEmpty() && !result.succeeded.isEmpty()) {
            clear();
            return;
        }
        refreshUi();
    }

    /** The review toggle: opens the list of selected files, or closes it when it is showing. */
    public final void toggleReviewPopup() {
        if (selectionPopup != null) {
            dismissSelectionPopup();
            return;
        }
        // The dismiss listener reacts only for the popup still registered, so dismissing an old
        // popup cannot clear a newer one.
        if (!isStartedAndUsable() || busy || selectedByKey.isEmpty()) return;
        final SelectionPopup popup = new SelectionPopup(this);
        selectionPopup = popup;
        popup.setOnDismissListener(d -> {
            if (selectionPopup == popup) dismissSelectionPopup();
        });
        try {
            DialogUtils.showGuarded(popup);
        } catch (RuntimeException e) {
            dismissSelectionPopup();
            ErrorLogger.log(e);
        }
    }

    /** Moves a batch share on to its next page once the current one was opened. */
    public final void nextBatch() {
        final SelectionBatch batch = state.batch;
        if (batch == null || busy || !batch.opened) return;
        // Ceiling division for the page count, e.g. 250 files give 249/100+1 = 3 pages and exactly
        // 200 give 199/100+1 = 2; on the last page the index stays put.
        final int pages = (((ArrayList<SelectedFile>) batch.files).size() - 1) / BATCH_SIZE + 1;
        if (batch.index + 1 >= pages) return;
        batch.index++;
        // opened is reset so Next stays disabled until the new page has been shared.
        batch.opened = false;
        refreshUi();
    }

    /** Leaves batch sharing (stopping a running zip first); the selection itself stays. */
    public final void closeBatch() {
        // A running zip is cancelled and the batch left in one press; any other busy operation,
        // such as a batch share, blocks leaving.
        if (zipTask != null) {
            cancelZipTask();
        } else if (busy) {
            return;
        }
        state.batch = null;
        refreshUi();
    }

    public final void dismissSelectionPopup() {
        final SelectionPopup popup = selectionPopup;
        selectionPopup = null;
        if (popup != null) DialogUtils.dismiss(popup);
        // The chevron is reset to 180 degrees on every call, even when no popup was showing.
        reviewChevron.setRotation(180f);
    }

    /**
     * Incremented even when no dialog is showing, so an id handed out before this call no longer
     * matches.
     */
    public final void dismissActionDialog() {
        dialogGeneration++;
        final FileDeleteDialog dialog = actionDialog;
        actionDialog = null;
        if (dialog != null) DialogUtils.dismiss(dialog);
    }

    /**
     * Dialogs and shares need the activity at least STARTED and neither finishing nor destroyed.
     */
    public final boolean isStartedAndUsable() {
        return isUsable()
                && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public final boolean isUsable() {
        return !destroyed && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Proceeds only for the active delegate, or, while nothing is active, for a delegate whose
     * ownerName matches the saved ownerKey, which is the restore case. Any other delegate is
     * ignored.
     */
    public final void syncSelection(
            final FileSelectionDelegate delegate, final boolean restoreAllowed) {
        if (destroyed || !isActive(delegate) && (activeDelegate != null
                || !delegate.ownerName.equals(state.ownerKey))) {
            return;
        }
        final LinkedHashMap<String, SelectedFile> current = itemsByKey(delegate);
        boolean selectionChanged = false;
        if (activeDelegate == null && delegate.ownerName.equals(state.ownerKey)) {
            // Without restoreAllowed, restoring waits while the delegate has no items but a saved
            // selection exists; pruning against an empty list below would otherwise drop every
            // saved file.
            if (!restoreAllowed && current.isEmpty()
                    && !new ArrayList<>(state.selectedFiles).isEmpty()) return;
            activeDelegate = delegate;
            for (SelectedFile item : new ArrayList<>(state.selectedFiles)) {
                selectedByKey.put(item.getKey(), item);
            }
            selectionGeneration++;
            enterSelectionMode();
        }
        if (!isActive(delegate)) return;
        allFilesByKey.clear();
        allFilesByKey.putAll(current);
        // retainAll on the key view removes entries from the map itself and returns true if any
        // were dropped, e.g. saved {a, b, c} against current {a, c, d} drops b.
        if (selectedByKey.keySet().retainAll(current.keySet())) {
            selectionChanged = true;
            // An open delete dialog lists the old files, so it is closed and the generation bumped
            // to invalidate its confirmation.
            if (actionDialog != null) {
                selectionGeneration++;
                dismissActionDialog();
            }
        }
        // A shrunken selection no longer matches batch pages or a prepared zip, so both are
        // discarded; a busy share is detached and its completion made stale through the generation
        // bump.
        if (selectionChanged) {
            state.batch = null;
            final AlertDialog dialog = zipDialog;
            zipDialog = null;
            if (dialog != null) DialogUtils.dismiss(dialog);
            cancelZipTask();
            if (busy && !retainActions) {
                FileSelectionActions.detachObserver(activity);
                busy = false;
                selectionGeneration++;
            }
        }
        // Each selected key now exists in current, so its value is replaced by the delegate's
        // latest object, keeping sizes and other fields fresh; iteration runs over a copy of the
        // keys.
        for (final String key : new ArrayList<>(selectedByKey.keySet())) {
            selectedByKey.put(key, current.get(key));
        }
        refreshUi();
        delegate.notifySelectionChanged();
    }

    /**
     * Chooses the toolbar's host: the panel's batchHost when selecting, a panel exists and its
     * condition holds, otherwise the coordinator. In panel mode the toolbar is only shown for
     * batch or zip, since the panel carries the normal actions.
     */
    public final void updateTabletPanel() {
        if (destroyed) return;
        final boolean useTabletPanel =
                isSelecting() && tabletPanel != null && tabletPanelCondition.getAsBoolean();
        final boolean modeChanged = usingTabletPanel != useTabletPanel;
        usingTabletPanel = useTabletPanel;
        if (tabletPanel != null) {
            tabletPanel.rootView.setVisibility(useTabletPanel ? View.VISIBLE : View.GONE);
            if (useTabletPanel) {
                // Entering panel mode closes the review popup, since the panel lists the selected
                // files itself.
                if (modeChanged) dismissSelectionPopup();
                final ViewParent parent = toolbar.getParent();
                final ViewGroup dock = tabletPanel.batchHost;
                if (parent != dock) {
                    if (toolbar.getParent() instanceof ViewGroup) {
                        ((ViewGroup) toolbar.getParent()).removeView(toolbar);
                    }
                    dock.addView(toolbar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (toolbar.getParent() != coordinator) {
                if (toolbar.getParent() instanceof ViewGroup) {
                    ((ViewGroup) toolbar.getParent()).removeView(toolbar);
                }
                coordinator.addView(toolbar, new CoordinatorLayout.LayoutParams(toolbarLayoutParams));
            }
        }
        final boolean batchMode = state.batch != null || zipTask != null;
        toolbar.setVisibility(isSelecting() && (!useTabletPanel || batchMode) ? View.VISIBLE : View.GONE);
        // A host switch cancels any entry animation and resets alpha and offset, so the toolbar is
        // not left half-faded in its new place.
        if (modeChanged) {
            toolbar.animate().cancel();
            toolbar.setAlpha(1f);
            toolbar.setTranslationY(0f);
            syncTabletPanel();
        }
        if (activeDelegate != null && !destroyed) {
            // Padding keeps the last rows above the bottom toolbar, e.g. saved 24, dock 56,
            // toolbar 64 and contentView's bottom 100 px below the coordinator give max(24,
            // max(56, 64)) + 100 = 164; overflow is 0 until the coordinator has a height.
            int bottomPadding = savedPaddingBottom;
            if (!usingTabletPanel) {
                final int dockHeight =
                        activity.getResources().getDimensionPixelSize(R.dimen.file_selection_dock_height);
                final int overflow = coordinator.getHeight() > 0
                        ? Math.max(0, contentView.getBottom() - coordinator.getHeight())
                        : 0;
                bottomPadding = Math.max(savedPaddingBottom, Math.max(dockHeight, toolbar.getHeight())) + overflow;
            }
            // Padding is only set when it differs, avoiding a needless layout pass.
            if (contentView.getPaddingBottom() != bottomPadding) {
                contentView.setPadding(
                        contentView.getPaddingLeft(),
                        contentView.getPaddingTop(),
                        contentView.getPaddingRight(),
                        bottomPadding);
            }
        }
    }

    /**
     * While busy, the saved state is left as it was when the operation began. Otherwise the
     * selection is copied into FileSelectionState; the batch survives only for the same owner and
     * a selection equal to its file list, so toggling one file during a batch drops the batch.
     */
    public final void refreshUi() {
        final FileSelectionDelegate delegate = activeDelegate;
        if (delegate == null || destroyed) return;
        if (!busy) {
            final String ownerKey = delegate.ownerName;
            final List<SelectedFile> selected = getSelectedFiles();
            if (ownerKey.equals(state.ownerKey)) {
                final SelectionBatch batch = state.batch;
                if (batch != null) {
                    final ArrayList<SelectedFile> batchFiles = (ArrayList<SelectedFile>) batch.files;
                    // On equality the list is refilled from the selection, so it holds the current
                    // item objects rather than older equal ones.
                    if (batchFiles.equals(selected)) {
                        batchFiles.clear();
                        batchFiles.addAll(selected);
                    } else {
                        state.batch = null;
                    }
                }
            } else {
                state.batch = null;
            }
            state.ownerKey = ownerKey;
            state.selectedFiles = new ArrayList<>(selected);
        }
        countText.setText(busy
                ? activity.getString(R.string.file_selection_working)
                : activity.getString(R.string.file_selection_count_compact, selectedByKey.size()));
        // Requires a non-empty selection, so an empty item list shows "select all" rather than
        // "deselect all", and the button is then disabled.
        final boolean allSelected = !selectedByKey.isEmpty() && selectedByKey.size() == allFilesByKey.size();
        selectAllButton.setSelected(allSelected);
        selectAllButton.setImageResource(R.drawable.ic_file_selection_all_24dp);
        selectAllButton.setContentDescription(activity.getString(allSelected
                ? R.string.file_selection_deselect_all
                : R.string.file_selection_select_all));
        selectAllButton.setTooltipText(selectAllButton.getContentDescription());
        setActionEnabled(selectAllButton, !busy && !allFilesByKey.isEmpty());
        reviewToggle.setEnabled(!busy && !selectedByKey.isEmpty());
        reviewChevron.setAlpha(reviewToggle.isEnabled() ? 1f : 0.35f);
        reviewToggle.setContentDescription(
                activity.getString(R.string.file_selection_review_description, selectedByKey.size()));
        // An open popup gets the new list, or closes when nothing is left to review or an
        // operation runs.
        if (selectionPopup != null) {
            if (!selectedByKey.isEmpty() && !busy) {
                selectionPopup.setFiles(getSelectedFiles());
            } else {
                dismissSelectionPopup();
            }
        }
        final List<SelectedFile> selection = getSelectedFiles();
        // Items are compared by equals and size, so an item with the same key but a changed size
        // still triggers a new total, e.g. a file growing from 10 KB to 12 KB.
        boolean unchanged = selection.size() == lastSelection.size();
        for (int index = 0; unchanged && index < selection.size(); index++) {
            unchanged = selection.get(index).equals(lastSelection.get(index))
                    && selection.get(index).getSizeBytes() == lastSelection.get(index).getSizeBytes();
        }
        // The size is recomputed when the selection changed or no size has been shown yet.
        if (!unchanged || totalSizeText.length() <= 0) {
            lastSelection = selection;
            final int version = ++sizeVersion;
            // Known sizes are summed at once; only when some are unknown is a placeholder shown
            // and the rest resolved asynchronously.
            final FileSelectionSizeResolver.Summary summary = FileSelectionSizeResolver.summarizeKnown(selection);
            if (summary.getUnknownCount() == 0) {
                showSizeSummary(summary);
            } else {
                totalSizeText.setText(R.string.file_selection_size_loading);
                totalSizeText.setContentDescription(activity.getString(R.string.file_selection_size_loading));
                // A weak reference lets a slow lookup finish without keeping the controller, and
                // through it the activity, alive.
                final WeakReference<FileSelectionController> reference = new WeakReference<>(this);
                FileSelectionSizeResolver.resolve(activity.getApplicationContext(), selection, resolved -> {
                    // Shown only while the controller lives and no newer selection replaced this one.
                    final FileSelectionController controller = reference.get();
                    if (controller != null && controller.sizeVersion == version && controller.isUsable()) {
                        controller.showSizeSummary(resolved);
                    }
                });
            }
        }
        setActionEnabled(shareButton, !busy && !selectedByKey.isEmpty());
        setActionEnabled(deleteButton, !busy && !selectedByKey.isEmpty());
        // The delete button's icon, label and tooltip follow the delegate's action, matching
        // actionLabel.
        final FileSelectionActions.Action action = activeDelegate.action;
        ((ImageButton) deleteButton).setImageResource(action == FileSelectionActions.Action.REMOVE_RECENT
                ? R.drawable.ic_file_selection_remove_recent_24dp
                : action == FileSelectionActions.Action.REMOVE_STARRED ? R.drawable.ic_star_remove_24dp
                : R.drawable.ic_delete_24dp);
        deleteButton.setContentDescription(activity.getString(actionLabel(action)));
        deleteButton.setTooltipText(deleteButton.getContentDescription());
        // The panel is synced last because it copies the count and size texts set above.
        refreshBatchPanel();
        updateTabletPanel();
        syncTabletPanel();
    }

    /**
     * In batch or zip mode the batch panel replaces the normal toolbar row; the hint is hidden in
     * landscape, and close stays enabled during a zip because closing cancels it.
     */
    public final void refreshBatchPanel() {
        final SelectionBatch batch = state.batch;
        final boolean batchMode = batch != null || zipTask != null;
        batchPanel.setVisibility(batchMode ? View.VISIBLE : View.GONE);
        toolbar.findViewById(R.id.file_selection_toolbar).setVisibility(batchMode ? View.GONE : View.VISIBLE);
        batchHintText.setVisibility(
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? View.GONE : View.VISIBLE);
        setActionEnabled(toolbar.findViewById(R.id.file_selection_batch_close), !busy || zipTask != null);
        // Zip progress view: share and next are hidden and the zip button becomes cancel, which is
        // always enabled.
        if (zipTask != null) {
            batchTitleText.setText(activity.getString(R.string.file_selection_zip_progress,
                    zipProgressDone, zipProgressTotal, Formatter.formatShortFileSize(activity, zipProgressBytes)));
            batchHintText.setText(R.string.file_selection_share_preserved_short);
            batchShareButton.setVisibility(View.GONE);
            batchNextButton.setVisibility(View.GONE);
            batchZipButton.setText(R.string.file_selection_zip_cancel);
            batchZipButton.setContentDescription(activity.getString(R.string.file_selection_zip_cancel));
            setActionEnabled(batchZipButton, true);
            return;
        }
        batchShareButton.setVisibility(View.VISIBLE);
        batchNextButton.setVisibility(View.VISIBLE);
        batchZipButton.setText(R.string.file_selection_batch_zip);
        batchZipButton.setContentDescription(activity.getString(R.string.file_selection_zip_title));
        // Without a batch only the button texts above needed resetting; the batch panel itself is
        // hidden.
        if (batch == null) return;
        final ArrayList<SelectedFile> batchFiles = (ArrayList<SelectedFile>) batch.files;
        // Title arguments are page, page count, first, last and total, e.g. 250 files at index 1
        // give 2, 3, 101, 200, 250.
        batchTitleText.setText(activity.getString(R.string.file_selection_batch_title,
                batch.index + 1,
                (batchFiles.size() - 1) / BATCH_SIZE + 1,
                batch.index * BATCH_SIZE + 1,
                Math.min(batchFiles.size(), batch.index * BATCH_SIZE + BATCH_SIZE),
                batchFiles.size()));
        batchHintText.setText(batch.opened ? R.string.file_selection_batch_opened : R.string.file_selection_batch_ready);
        // The label carries the current page's size, e.g. 50 on the last page of 250 files.
        batchShareButton.setText(activity.getString(R.string.file_selection_batch_share,
                Collections.unmodifiableList(new ArrayList<>(batchFiles.subList(batch.index * BATCH_SIZE,
                        Math.min(batchFiles.size(), batch.index * BATCH_SIZE + BATCH_SIZE)))).size()));
        setActionEnabled(batchShareButton, !busy);
        // Next is enabled only once the current page was shared and more pages remain.
        setActionEnabled(batchNextButton, !busy && batch.opened
                && batch.index + 1 < (batchFiles.size() - 1) / BATCH_SIZE + 1);
        setActionEnabled(batchZipButton, !busy);
    }

    /**
     * Only updates placement and padding, and only while a selection is active.
     */
    public final void refreshIfSelecting() {
        if (activeDelegate != null && !destroyed) {
            updateTabletPanel();
        }
    }

    /**
     * Three forms: all sizes known shows the total, none known shows "unknown", and a mix shows a
     * partial total with the unknown count in its description. Overflow wraps the formatted size
     * in its own string.
     */
    public final void showSizeSummary(final FileSelectionSizeResolver.Summary summary) {
        String size = Formatter.formatShortFileSize(activity, summary.getKnownBytes());
        if (summary.isOverflow()) {
            size = activity.getString(R.string.file_selection_size_overflow, size);
        }
        if (summary.getUnknownCount() == 0) {
            totalSizeText.setText(size);
            totalSizeText.setContentDescription(
                    activity.getString(R.string.file_selection_size_total_description, size));
        } else if (summary.getKnownCount() == 0) {
            totalSizeText.setText(R.string.file_selection_size_unknown);
            totalSizeText.setContentDescription(activity.getString(R.string.file_selection_size_unknown));
        } else {
            totalSizeText.setText(activity.getString(R.string.file_selection_size_partial, size));
            totalSizeText.setContentDescription(activity.getString(R.string.file_selection_size_partial_description,
                    size, summary.getUnknownCount()));
        }
        // The panel copies the size text, so it is synced after every change here, including async
        // results.
        syncTabletPanel();
    }

    /**
     * Copies the toolbar's current count and size texts into the panel, so both always read the
     * same. The panel's actions are hidden in batch mode because the batch controls then live in
     * the toolbar docked in the panel.
     */
    public final void syncTabletPanel() {
        final FileSelectionPanel panel = tabletPanel;
        if (panel == null || activeDelegate == null) return;
        final List<SelectedFile> selected = getSelectedFiles();
        final CharSequence countLabel = countText.getText();
        final CharSequence sizeLabel = totalSizeText.getText();
        final CharSequence sizeDescription = totalSizeText.getContentDescription();
        final boolean allSelected = !selectedByKey.isEmpty() && selectedByKey.size() == allFilesByKey.size();
        final boolean working = busy;
        final boolean nothingToSelect = allFilesByKey.isEmpty();
        final FileSelectionActions.Action action = activeDelegate.action;
        final boolean batchMode = state.batch != null || zipTask != null;
        final SelectedFilesAdapter adapter = panel.adapter;
        final MaterialButton deleteAction = panel.deleteButton;
        panel.countText.setText(countLabel);
        final TextView sizeView = panel.sizeText;
        sizeView.setText(sizeLabel);
        sizeView.setContentDescription(sizeDescription);
        final MaterialButton selectAll = panel.selectAllButton;
        selectAll.setText(allSelected ? R.string.file_selection_deselect_all : R.string.file_selection_select_all);
        selectAll.setSelected(allSelected);
        selectAll.setEnabled(!working && !nothingToSelect);
        deleteAction.setText(actionLabel(action));
        deleteAction.setIconResource(action == FileSelectionActions.Action.REMOVE_RECENT
                ? R.drawable.ic_file_selection_remove_recent_24dp
                : action == FileSelectionActions.Action.REMOVE_STARRED ? R.drawable.ic_star_remove_24dp
                : R.drawable.ic_delete_24dp);
        panel.shareButton.setEnabled(!working && !selected.isEmpty());
        deleteAction.setEnabled(!working && !selected.isEmpty());
        panel.zipButton.setEnabled(!working && !selected.isEmpty());
        panel.actionsContainer.setVisibility(batchMode ? View.GONE : View.VISIBLE);
        final boolean interactive = !working;
        // Rows are redrawn only when removability flips, because every visible row must pick up
        // the new state.
        if (adapter.canRemove != interactive) {
            adapter.canRemove = interactive;
            adapter.notifyItemRangeChanged(0, adapter.items.size());
        }
        // Item updates happen after the flag change, so new rows bind with the current
        // removability.
        adapter.updateItems(selected);
    }
    // endregion
}
