/*
 * Shows the comic reading settings as a bottom-sheet dialog and mirrors each change back to the
 * hosting activity. The settings live in public fields that onCreate fills from the arguments or
 * the saved state. onSaveInstanceState writes them back under the same keys. refreshState pushes
 * the fields into the views; it runs from onViewCreated, onResume, updateDocumentState and
 * updateHostState. Its last step, updateSpreadOptions, either adds the spread-page controls, a
 * live preview and grouped rows, or removes them again. onStart and onStop attach and detach a
 * layout listener on the activity's decor view, and onStart also sizes and expands the sheet.
 */
package net.telrario.officereader.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import net.telrario.officereader.R;
import net.telrario.officereader.services.ComicReadingPreferences;
import net.telrario.officereader.ui.listeners.ReadingNightModeHost;
import net.telrario.officereader.ui.views.ComicReadingPreviewView;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.DialogHandle;
import unnamed.DispatchingClickListener;
import unnamed.ThemedDialogFragment;
import unnamed.ButtonCheckedListener;
import unnamed.SwitchCheckedListener;
import unnamed.ClickActionListener;
import unnamed.ComicReadingSheet;
import androidx.fragment.app.FragmentActivity;
import unnamed.LifecycleState;
import unnamed.ColorUtils;
import unnamed.ViewThemeHelper;
import unnamed.ThemeAttributes;
import unnamed.ThemeColors;
import unnamed.ErrorLayoutListener;
import unnamed.ExceptionFactory;
import unnamed.AccessibilityUtils;
import unnamed.LifecycleRegistry;
import unnamed.ViewTextHelper;

/**
 * The fields hold the current settings. A readingMode of 1 checks the vertical button, and any
 * other value checks the page button. Spread options count as horizontal only when readingMode is
 * 0.
 */
public final class ComicReadingDialogFragment extends ThemedDialogFragment {
    public static final String TAG = "comic_reading_settings";
    /**
     * These keys are shared by the creation arguments and the saved-state bundle, so onCreate can
     * read either one with the same code.
     */
    private static final String ARG_MODE = "mode";
    private static final String ARG_NIGHT = "night";
    private static final String ARG_SCREEN = "screen";
    private static final String ARG_PAGE = "page_number";
    private static final String ARG_ROTATION_LOCK = "rotation_lock";
    private static final String ARG_VOLUME = "volume";
    private static final String ARG_SCROLLBAR = "scrollbar";
    private static final String ARG_DOCUMENT = "document_ready";
    private static final String ARG_MULTIPLE_PAGES = "multiple_pages";
    /**
     * Upper bound for the sheet width in spread mode. updateSheetWidth takes the smaller of this
     * and the screen width minus 32dp, so a 1280dp screen gives 800dp and a 720dp screen gives
     * 688dp.
     */
    private static final int MAX_SPREAD_SHEET_WIDTH_DP = 800;
    /**
     * The compact groups sit side by side only at this width or more, and only while the font
     * scale is at most 1.3.
     */
    private static final int RELAYOUT_MIN_WIDTH_DP = 680;
    public int readingMode = 0;
    public boolean nightMode;
    public boolean screenOn;
    public boolean pageNumber = true;
    public boolean rotationLock;
    public boolean volumeControl = true;
    public boolean scrollbar = true;
    /**
     * When false, almost every control is disabled. The close button and the left spread-layout
     * button are left alone.
     */
    public boolean documentReady = true;
    public boolean multiplePages = true;
    public final ViewThemeHelper layoutResolver = new ViewThemeHelper((byte) 7);
    /**
     * Registered on the decor view in onStart and removed in onStop, so it is attached only while
     * the fragment is started.
     */
    public final ErrorLayoutListener layoutChangeListener = new ErrorLayoutListener((byte) 2, this);
    /**
     * Set in onCancel and onDismiss. Once set, canShowOptions, and so canRefreshSpreadOptions,
     * return false.
     */
    public boolean dismissed;
    /**
     * True while refreshState or refreshSpreadOptions write into the views, so
     * canRefreshSpreadOptions returns false during those writes.
     */
    public boolean refreshing;
    /**
     * The activity window's decor view, held only between onStart and onStop. configureBottomSheet
     * reads its visible frame to limit the sheet height.
     */
    public View decorView;

    /**
     * Prepares each button of a toggle group so its label can wrap onto several lines. Each
     * button's content description joins the group title and the button text; for example, a title
     * "Direction" and a button "Page" give "Direction, Page".
     */
    public static void describeButtons(View view, int titleId, @IdRes int... optionIds) {
        TextView title = view.findViewById(titleId);
        for (int optionId : optionIds) {
            MaterialButton option = view.findViewById(optionId);
            option.setSingleLine(false);
            option.setMaxLines(Integer.MAX_VALUE);
            option.setEllipsize(null);
            ViewThemeHelper.tintToggleButton(option);
            option.setContentDescription(title.getText() + ", " + option.getText());
        }
    }

    /**
     * The view must already have a parent. It is appended at the end of the target, so the order
     * of calls sets the order of the children.
     */
    public static void moveView(View view, ViewGroup target) {
        ((ViewGroup) view.getParent()).removeView(view);
        target.addView(view);
    }

    /**
     * Uses the defaults: page number on, rotation lock off, volume buttons on, scrollbar on and
     * multiple pages on.
     */
    public static ComicReadingDialogFragment newInstance(int mode, boolean nightMode, boolean screenOn) {
        return newInstance(mode, nightMode, screenOn, true, false, true, true, true);
    }

    public static ComicReadingDialogFragment newInstance(
            int mode,
            boolean nightMode,
            boolean screenOn,
            boolean pageNumber,
            boolean rotationLock,
            boolean volumeControl,
            boolean scrollbar,
            boolean multiplePages
    ) {
        ComicReadingDialogFragment fragment = new ComicReadingDialogFragment();
        Bundle args = new Bundle();
        // The mode is sanitized here and again in onCreate, so a value restored from saved state
        // is also normalized.
        args.putInt(ARG_MODE, ComicReadingPreferences.sanitizeMode(mode));
        args.putBoolean(ARG_NIGHT, nightMode);
        args.putBoolean(ARG_SCREEN, screenOn);
        args.putBoolean(ARG_PAGE, pageNumber);
        args.putBoolean(ARG_ROTATION_LOCK, rotationLock);
        args.putBoolean(ARG_VOLUME, volumeControl);
        args.putBoolean(ARG_SCROLLBAR, scrollbar);
        args.putBoolean(ARG_MULTIPLE_PAGES, multiplePages);
        // A new sheet always starts with the document ready. updateDocumentState changes this
        // later.
        args.putBoolean(ARG_DOCUMENT, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks one of two buttons in a toggle group, then applies the requested enabled states. A
     * disabled button can still end up checked; for example, the one-page layout stays checked and
     * usable while the two-page button is disabled.
     */
    public static void setToggleSelection(@NonNull View view, int groupId, int leftId, int rightId,
            boolean selectRight, boolean leftEnabled, boolean rightEnabled) {
        View left = view.findViewById(leftId);
        View right = view.findViewById(rightId);
        // Both buttons must be enabled while the checked state is changed.
        left.setEnabled(true);
        right.setEnabled(true);
        ((MaterialButtonToggleGroup) view.findViewById(groupId)).check(
                selectRight ? rightId : leftId);
        // Restored only after check(), so the final enabled states are exactly those passed in,
        // whichever button is selected.
        left.setEnabled(leftEnabled);
        right.setEnabled(rightEnabled);
    }

    /**
     * Switches the three quick-option cards between a row (icon, title and switch side by side,
     * 52dp tall) and a stacked column (96dp tall, centered). The compact flag here is the
     * fixedText value that setCompactMode computes, not the spread mode itself.
     */
    public final void applyCompactOrientation(View view, boolean compact) {
        int orientation = compact ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        @IdRes int[] ids = new int[]{R.id.comic_reading_night, R.id.comic_reading_page_number,
                R.id.comic_reading_screen_on};
        for (int id : ids) {
            View toggle = view.findViewById(id);
            // The casts require each switch's parent to be a LinearLayout whose own parent is the
            // card, which is the structure of the quick-option layout.
            LinearLayout layout = (LinearLayout) toggle.getParent();
            // A card already in the requested orientation is skipped, so repeated calls with the
            // same flag change nothing.
            if (layout.getOrientation() == orientation) {
                continue;
            }
            layout.setOrientation(orientation);
            MaterialCardView card = (MaterialCardView) layout.getParent();
            TextView title = card.findViewById(R.id.reading_option_title);
            View icon = card.findViewById(R.id.reading_option_icon);
            int height = dpToPx(compact ? 52 : 96);
            card.setMinimumHeight(height);
            layout.setMinimumHeight(height);
            layout.setGravity(compact ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
            title.setGravity(compact ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            // In a row, the title gets width 0 and weight 1 so it fills the space between the icon
            // and the switch. In a column, it spans the full width with no weight.
            title.setLayoutParams(new LinearLayout.LayoutParams(
                    compact ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, compact ? 1f : 0f));
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            // Spacing moves between axes: 4dp vertical gaps around the icon and switch when
            // stacked, 8dp horizontal gaps when in a row.
            iconParams.bottomMargin = compact ? 0 : dpToPx(4);
            iconParams.setMarginEnd(compact ? dpToPx(8) : 0);
            icon.setLayoutParams(iconParams);
            LinearLayout.LayoutParams switchParams = (LinearLayout.LayoutParams) toggle.getLayoutParams();
            switchParams.topMargin = compact ? 0 : dpToPx(4);
            switchParams.setMarginStart(compact ? dpToPx(8) : 0);
            toggle.setLayoutParams(switchParams);
        }
    }

    /**
     * Acts only when the dialog is a DialogHandle. It makes the sheet hideable and draggable,
     * skips the collapsed state and sets the width for spread mode. It then caps the height and
     * opens the sheet fully expanded. onStart calls it after decorView is set.
     */
    public final void configureBottomSheet() {
        if (!(getDialog() instanceof DialogHandle)) {
            return;
        }
        BottomSheetBehavior<?> behavior = ((DialogHandle) getDialog()).getBehavior();
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
        Host host = getComicHost();
        // Spread mode needs a host that implements Host and reports spread support. Without a
        // host, the sheet keeps its narrow default width.
        boolean spread = host != null && host.supportsComicSpreadOptions();
        updateSheetWidth(spread);
        int height = getResources().getDisplayMetrics().heightPixels;
        if (decorView != null) {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            // The visible frame can be empty before the window is laid out. A zero height is
            // ignored, so the display height is used instead of a height of zero.
            if (visibleFrame.height() > 0) {
                height = Math.min(height, visibleFrame.height());
            }
        }
        // The sheet may take a larger share of the height when spread options are shown, because
        // the preview and extra rows make it taller: 0.92 instead of 0.85.
        float fraction = spread ? 0.92f : 0.85f;
        behavior.setMaxHeight(ExceptionFactory.computePeekHeight(
                height, fraction, 1));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Rounds to the nearest pixel; for example, 52dp at density 2.625 is 136.5, which rounds to
     * 137px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Compact mode means spread options are shown: a live preview above the quick cards, and the
     * direction and control rows moved into two titled groups. Whether the groups container exists
     * tells which layout is current, so each switch is done only once.
     */
    public final void setCompactMode(@NonNull View view, boolean compact) {
        LinearLayout container = view.findViewById(R.id.comic_reading_compact_groups);
        // With a font scale above 1.3, such as 1.5, the quick cards stay stacked even in compact
        // mode so large text still fits.
        boolean fixedText = compact && getResources().getConfiguration().fontScale <= 1.3f;
        // Already in the requested layout: only refresh orientations, or nothing to undo.
        if (container != null) {
            if (compact) {
                updateGroupOrientation(container);
                applyCompactOrientation(view, fixedText);
                return;
            }
        } else if (!compact) {
            return;
        }
        // Both branches need these rows: compacting moves them into the groups, and expanding
        // moves them back into the main column.
        View quickCard = view.findViewById(R.id.comic_reading_quick_options);
        View screenRow = view.findViewById(R.id.comic_reading_lock_screen);
        View directionRow = view.findViewById(R.id.comic_direction_row);
        View volumeRow = view.findViewById(R.id.comic_reading_volume_control);
        View scrollbarRow = view.findViewById(R.id.comic_reading_scrollbar);
        LinearLayout parent = (LinearLayout) quickCard.getParent();
        if (compact) {
            // The preview is inserted directly above the quick-options card.
            ComicReadingPreviewView previewView = new ComicReadingPreviewView(view.getContext());
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.reading_option_horizontal_padding);
            previewParams.setMarginStart(margin);
            previewParams.setMarginEnd(margin);
            previewParams.bottomMargin = dpToPx(8);
            parent.addView(previewView, parent.indexOfChild(quickCard), previewParams);
            LinearLayout groups = (LinearLayout) LayoutInflater.from(view.getContext())
                    .inflate(R.layout.comic_reading_compact_groups, parent, false);
            // The groups take the screen row's current position. They are inserted before the rows
            // are moved out, so the position is still known.
            parent.addView(groups, parent.indexOfChild(screenRow));
            ViewGroup pageGroup = groups.findViewById(R.id.comic_reading_page_view_group);
            ViewGroup controlGroup = groups.findViewById(R.id.comic_reading_controls_group);
            // The move order sets the children's order: the direction row goes into the page
            // group, and the rotation lock, volume and scrollbar rows go into the controls group.
            moveView(directionRow, pageGroup);
            moveView(screenRow, controlGroup);
            moveView(volumeRow, controlGroup);
            moveView(scrollbarRow, controlGroup);
            AccessibilityUtils.setHeading(
                    groups.findViewById(R.id.comic_reading_page_view_heading), true);
            AccessibilityUtils.setHeading(
                    groups.findViewById(R.id.comic_reading_controls_heading), true);
            updateGroupOrientation(groups);
        } else {
            // This is reached only when container exists. The rows go back to the end of the main
            // column in this order, and then the emptied groups and the preview are removed.
            moveView(screenRow, parent);
            moveView(directionRow, parent);
            moveView(volumeRow, parent);
            moveView(scrollbarRow, parent);
            parent.removeView(container);
            parent.removeView(view.findViewById(R.id.comic_reading_live_preview));
        }
        // Both branches then update the quick-card orientation and the sheet width. A compact
        // layout gets the wide spread width, and an expanded one gets the default width.
        applyCompactOrientation(view, fixedText);
        updateSheetWidth(compact);
    }

    /**
     * Lays the two groups side by side only on wide screens with normal-sized text; otherwise it
     * stacks them. For example, at 700dp and font scale 1.0, the first group gets weight 52 and
     * the others 48, which splits two groups about 52:48.
     */
    public final void updateGroupOrientation(@NonNull LinearLayout container) {
        Configuration config = getResources().getConfiguration();
        boolean horizontal = config.screenWidthDp >= RELAYOUT_MIN_WIDTH_DP
                && config.fontScale <= 1.3f;
        int orientation = horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        // Returning early when nothing changed keeps the children's layout params from being
        // replaced on every refresh.
        if (container.getOrientation() == orientation) {
            return;
        }
        container.setOrientation(orientation);
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                    horizontal ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    horizontal ? (i == 0 ? 52f : 48f) : 0f));
        }
    }

    /**
     * Acts only on a ComicReadingSheet dialog. Spread mode uses the capped width in pixels, and
     * otherwise the sheet's defaultWidth is used. If the behavior already has that width, nothing
     * is changed and no relayout is requested.
     */
    public final void updateSheetWidth(boolean spreadMode) {
        if (!(getDialog() instanceof ComicReadingSheet)) {
            return;
        }
        ComicReadingSheet sheet = (ComicReadingSheet) getDialog();
        int targetDp = Math.min(MAX_SPREAD_SHEET_WIDTH_DP, getResources().getConfiguration().screenWidthDp - 32);
        int targetWidth = spreadMode ? dpToPx(targetDp) : sheet.defaultWidth;
        if (sheet.getBehavior().getMaxWidth() == targetWidth) {
            return;
        }
        sheet.getBehavior().setMaxWidth(targetWidth);
        // The new maximum width takes effect only on the next layout, so the sheet view is asked
        // to lay out again.
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.requestLayout();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Marked before super so canShowOptions is already false while the dismissal runs.
        dismissed = true;
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments because it holds values the user changed after the
        // sheet was created. If both are null, the field initializers stay in effect.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        if (args == null) {
            return;
        }
        readingMode = ComicReadingPreferences.sanitizeMode(args.getInt(ARG_MODE));
        nightMode = args.getBoolean(ARG_NIGHT);
        screenOn = args.getBoolean(ARG_SCREEN);
        // These defaults match the field initializers and newInstance, so a bundle missing a key
        // behaves like a fresh sheet.
        pageNumber = args.getBoolean(ARG_PAGE, true);
        rotationLock = args.getBoolean(ARG_ROTATION_LOCK);
        volumeControl = args.getBoolean(ARG_VOLUME, true);
        scrollbar = args.getBoolean(ARG_SCROLLBAR, true);
        documentReady = args.getBoolean(ARG_DOCUMENT, true);
        multiplePages = args.getBoolean(ARG_MULTIPLE_PAGES, true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // updateSheetWidth only acts when the dialog is this type.
        return new ComicReadingSheet(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Only the base layout is inflated here. Spread options, groups and the preview are added
        // later by updateSpreadOptions.
        return inflater.inflate(R.layout.comic_reading_sheet, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the host's state, such as night mode and the spread settings, each time the
        // fragment resumes.
        refreshState();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as the arguments, so onCreate can restore from either bundle.
        outState.putInt(ARG_MODE, readingMode);
        outState.putBoolean(ARG_NIGHT, nightMode);
        outState.putBoolean(ARG_SCREEN, screenOn);
        outState.putBoolean(ARG_PAGE, pageNumber);
        outState.putBoolean(ARG_ROTATION_LOCK, rotationLock);
        outState.putBoolean(ARG_VOLUME, volumeControl);
        outState.putBoolean(ARG_SCROLLBAR, scrollbar);
        outState.putBoolean(ARG_DOCUMENT, documentReady);
        outState.putBoolean(ARG_MULTIPLE_PAGES, multiplePages);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTouchGuard.install(getDialog());
        // decorView is assigned before configureBottomSheet runs, because that method uses it to
        // measure the visible window height.
        decorView = requireActivity().getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        configureBottomSheet();
    }

    @Override
    public void onStop() {
        // Detaches the listener and drops the reference before super, so nothing keeps the
        // activity's window views after stop.
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        decorView = null;
        super.onStop();
    }

    /**
     * Builds the quick cards and labelled switches and describes the mode buttons. Listeners are
     * attached before refreshState, so the checked states it sets are applied while refreshing is
     * true.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setScreenTitle(view, getString(R.string.md_reading_settings));
        AccessibilityUtils.setHeading(view.findViewById(R.id.comic_reading_heading), true);
        GridLayout quickCard = view.findViewById(R.id.comic_reading_quick_options);
        // The cards are added in this order: night, page number, then screen on. addQuickOption
        // gives each card and switch its own id, which applyCompactOrientation and updateCardState
        // then look up.
        addQuickOption(quickCard, R.id.comic_reading_night_card, R.id.comic_reading_night,
                R.string.lbl_night_mode, R.drawable.ic_night_mode_24dp);
        addQuickOption(quickCard, R.id.comic_reading_page_number_card,
                R.id.comic_reading_page_number, R.string.lbl_view_quick_page_number,
                R.drawable.ic_number_24dp);
        addQuickOption(quickCard, R.id.comic_reading_screen_on_card, R.id.comic_reading_screen_on,
                R.string.lbl_view_quick_screen_on, R.drawable.ic_screen_always_on_24dp);
        TextView mode = view.findViewById(R.id.comic_direction_title);
        applyIcon(mode, R.drawable.ic_alignment_horizontal_24dp);
        setupSwitch(view, R.id.comic_reading_lock_screen, R.string.lbl_lock_screen_rotation,
                R.drawable.ic_screen_lock_24dp);
        setupSwitch(view, R.id.comic_reading_volume_control, R.string.lbl_use_volume_buttons,
                R.drawable.ic_volume_plus_minus_24dp);
        setupSwitch(view, R.id.comic_reading_scrollbar, R.string.lbl_show_scrollbar,
                R.drawable.ic_scrollbar_selector_24dp);
        describeButtons(view, R.id.comic_direction_title, R.id.comic_mode_vertical, R.id.comic_mode_page);
        MaterialButtonToggleGroup modes = view.findViewById(R.id.comic_mode_choices);
        // Each listener gets this fragment and a byte tag; the tag is the only thing that varies
        // between the switch listeners.
        modes.addOnButtonCheckedListener(new ButtonCheckedListener(this, (byte) 1));
        MaterialSwitch nightModeSwitch = view.findViewById(R.id.comic_reading_night);
        MaterialSwitch screenSwitch = view.findViewById(R.id.comic_reading_screen_on);
        MaterialSwitch pageNumberSwitch = view.findViewById(R.id.comic_reading_page_number);
        nightModeSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 1));
        screenSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 2));
        pageNumberSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 3));
        ((MaterialSwitch) view.findViewById(R.id.comic_reading_lock_screen))
                .setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 4));
        ((MaterialSwitch) view.findViewById(R.id.comic_reading_volume_control))
                .setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 5));
        ((MaterialSwitch) view.findViewById(R.id.comic_reading_scrollbar))
                .setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 6));
        view.findViewById(R.id.comic_reading_close)
                .setOnClickListener(new DispatchingClickListener((byte) 7, this));
        // Fills every control from the fields after all listeners are in place.
        refreshState();
    }

    /**
     * Inflates the shared quick-option card layout and appends the card to the grid. The card's
     * click listener receives switchId, the id of the switch inside it.
     */
    public final void addQuickOption(@NonNull GridLayout parent, int cardId, @IdRes int switchId,
            @StringRes int label, @DrawableRes int icon) {
        MaterialCardView option = (MaterialCardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comic_reading_quick_option, parent, false);
        option.setId(cardId);
        String optionLabel = getString(label);
        option.setContentDescription(optionLabel);
        AccessibilityUtils.setAccessibleClickable(option, true);
        ((TextView) option.findViewById(R.id.reading_option_title)).setText(optionLabel);
        ((ImageView) option.findViewById(R.id.reading_option_icon)).setImageResource(icon);
        MaterialSwitch toggle = (MaterialSwitch) option.findViewById(R.id.reading_option_switch);
        // The same layout is used three times, so the switch's id is replaced; otherwise all three
        // would share one id.
        toggle.setId(switchId);
        ViewTextHelper.adjustSwitchSizes(toggle);
        option.setOnClickListener(new ClickActionListener(this, switchId, (byte) 0));
        parent.addView(option);
    }

    /**
     * Does nothing without a view. The try/finally clears refreshing even if a view update throws,
     * so canRefreshSpreadOptions is not left blocked.
     */
    public final void refreshState() {
        View view = getView();
        if (view == null) {
            return;
        }
        refreshing = true;
        try {
            // When applyNightModeTheme returns true, the dialog window's appearance is reapplied
            // to match.
            if (layoutResolver.applyNightModeTheme(view, R.layout.comic_reading_sheet,
                    R.layout.comic_reading_spread_options, R.layout.comic_reading_compact_groups,
                    R.layout.comic_reading_live_preview)) {
                ViewThemeHelper.applyWindowAppearance(getDialog(), view);
            }
            // An activity that reports its own night mode overrides the stored field, so the card
            // follows the reader and not the value saved earlier.
            if (getActivity() instanceof ReadingNightModeHost) {
                nightMode = ((ReadingNightModeHost) getActivity()).isReadingNightMode();
            }
            ((MaterialButtonToggleGroup) view.findViewById(R.id.comic_mode_choices))
                    .check(readingMode == 1
                            ? R.id.comic_mode_vertical : R.id.comic_mode_page);
            updateCardState(view, R.id.comic_reading_night_card, R.id.comic_reading_night, nightMode);
            updateCardState(view, R.id.comic_reading_page_number_card, R.id.comic_reading_page_number, pageNumber);
            updateCardState(view, R.id.comic_reading_screen_on_card, R.id.comic_reading_screen_on, screenOn);
            // Rotation lock and scrollbar need only a ready document, but volume-button control
            // also needs more than one page.
            updateSwitch(view, R.id.comic_reading_lock_screen, rotationLock, documentReady);
            updateSwitch(view, R.id.comic_reading_volume_control, volumeControl,
                    documentReady && multiplePages);
            updateSwitch(view, R.id.comic_reading_scrollbar, scrollbar, documentReady);
            @IdRes int[] modes = {R.id.comic_mode_vertical, R.id.comic_mode_page};
            for (int id : modes) {
                view.findViewById(id).setEnabled(documentReady);
            }
            // Runs last, because it may restructure the layout and depends on readingMode and
            // nightMode as set above.
            updateSpreadOptions(view);
        } finally {
            refreshing = false;
        }
    }

    /**
     * Updates only the spread section. It returns at once while a refresh is running, so it does
     * not re-enter refreshState's work, and it restores the previous flag afterwards.
     */
    public void refreshSpreadOptions() {
        View view = getView();
        if (view == null || refreshing) {
            return;
        }
        boolean wasRefreshing = refreshing;
        refreshing = true;
        try {
            updateSpreadOptions(view);
        } finally {
            refreshing = wasRefreshing;
        }
    }

    /**
     * mutate() gives this view its own copy of the drawable, so the tint does not change other
     * users of the same resource. Explicit bounds are required because
     * setCompoundDrawablesRelative keeps whatever bounds the drawable has. A missing drawable
     * leaves the view unchanged.
     */
    public final void applyIcon(@NonNull TextView view, @DrawableRes int iconId) {
        Drawable source = requireContext().getDrawable(iconId);
        if (source == null) {
            return;
        }
        Drawable icon = source.mutate();
        int size = getResources().getDimensionPixelSize(R.dimen.reading_option_icon_size);
        icon.setBounds(0, 0, size, size);
        icon.setTint(ThemeColors.resolveViewColor(view, R.attr.colorOnSurfaceVariant));
        view.setCompoundDrawablesRelative(icon, null, null, null);
        view.setCompoundDrawablePadding(
                Math.round(getResources().getDisplayMetrics().density * 10));
    }

    /**
     * Shows a quick card as on or off. Checked cards get a background from blendColors with 0.10
     * of surface and primary, a primary stroke at alpha 64 of 255, and a primary icon tint.
     * Unchecked cards get the plain surface, an invisible stroke and a muted icon.
     */
    public final void updateCardState(@NonNull View view, int cardId, int switchId, boolean checked) {
        MaterialCardView card = view.findViewById(cardId);
        int background = ThemeColors.resolveViewColor(card, R.attr.colorSurfaceContainerHighest);
        int accent = ThemeColors.resolveContextColor(card.getContext(),
                ThemeAttributes.resolveAttr(card, R.attr.colorPrimary));
        int muted = ThemeColors.resolveContextColor(card.getContext(),
                ThemeAttributes.resolveAttr(card, R.attr.colorOnSurfaceVariant));
        // MaterialCardView changes its checked state only while enabled, so the card is enabled
        // for setChecked and then set to documentReady.
        card.setEnabled(true);
        card.setChecked(checked);
        card.setEnabled(documentReady);
        card.setClickable(documentReady);
        card.setCardBackgroundColor(checked
                ? ThemeColors.blendColors(0.10f, background, accent) : background);
        card.setStrokeColor(ColorUtils.setAlphaComponent(accent, checked ? 64 : 0));
        ((MaterialSwitch) card.findViewById(switchId)).setChecked(checked);
        ((MaterialSwitch) card.findViewById(switchId)).setEnabled(documentReady);
        ((ImageView) card.findViewById(R.id.reading_option_icon))
                .setImageTintList(ColorStateList.valueOf(checked ? accent : muted));
        AccessibilityUtils.setStateDescription(card,
                getString(checked ? R.string.lbl_view_on : R.string.lbl_view_off));
    }

    /**
     * Lets the host report whether the document is loaded and has several pages, and then
     * re-evaluates which controls are enabled.
     */
    public void updateDocumentState(boolean ready, boolean multiple) {
        documentReady = ready;
        multiplePages = multiple;
        refreshState();
    }

    public void updateHostState() {
        refreshState();
    }

    /**
     * With no host or no spread support, it removes any spread section and returns to the plain
     * layout. Otherwise it switches to compact mode, inflates the section once, then sets its
     * toggles and the preview. For example, in vertical mode with several pages, the two-page
     * layout is unavailable, so "one" is checked, "two" is disabled and the vertical hint shows.
     */
    public final void updateSpreadOptions(View view) {
        Host host = getComicHost();
        View options = view.findViewById(R.id.comic_spread_options);
        if (host == null || !host.supportsComicSpreadOptions()) {
            if (options != null) {
                ((ViewGroup) options.getParent()).removeView(options);
            }
            setCompactMode(view, false);
            return;
        }
        setCompactMode(view, true);
        // Inflated only on the first refresh that needs it; later refreshes find it by id and only
        // update its state.
        if (options == null) {
            View modeRow = view.findViewById(R.id.comic_direction_row);
            ViewGroup parent = (ViewGroup) modeRow.getParent();
            options = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comic_reading_spread_options, parent, false);
            // setCompactMode has already moved the direction row into the page group, so the
            // options are inserted right after it inside that group.
            parent.addView(options, parent.indexOfChild(modeRow) + 1);
            applyIcon(options.findViewById(R.id.comic_spread_layout_title),
                    R.drawable.ic_file_pages_24dp);
            setupSwitch(options, R.id.comic_spread_cover_single, R.string.comic_spread_cover_alone,
                    R.drawable.ic_file_ebook_24dp);
            describeButtons(options, R.id.comic_spread_layout_title,
                    R.id.comic_spread_layout_one, R.id.comic_spread_layout_two);
            describeButtons(options, R.id.comic_spread_order_title,
                    R.id.comic_spread_order_ltr, R.id.comic_spread_order_rtl);
            MaterialButtonToggleGroup layout = options.findViewById(R.id.comic_spread_layout_choices);
            layout.addOnButtonCheckedListener(new ButtonCheckedListener(this, (byte) 2));
            MaterialButtonToggleGroup order = options.findViewById(R.id.comic_spread_order_choices);
            order.addOnButtonCheckedListener(new ButtonCheckedListener(this, (byte) 0));
            ((MaterialSwitch) options.findViewById(R.id.comic_spread_cover_single))
                    .setOnCheckedChangeListener(new SwitchCheckedListener(this, (byte) 0));
        }
        boolean horizontal = readingMode == 0;
        boolean available = documentReady && multiplePages && horizontal;
        // The host's two-page choice counts only when spreads are possible: document ready,
        // several pages and horizontal mode.
        boolean twoPage = available && host.isComicTwoPageLayout();
        setToggleSelection(options, R.id.comic_spread_layout_choices,
                R.id.comic_spread_layout_one, R.id.comic_spread_layout_two,
                twoPage, documentReady, available);
        // The hint explains why spreads are off when they would be possible except that the
        // reading mode is vertical.
        options.findViewById(R.id.comic_spread_vertical_hint).setVisibility(
                documentReady && multiplePages && !horizontal ? View.VISIBLE : View.GONE);
        options.findViewById(R.id.comic_spread_detail).setVisibility(
                twoPage ? View.VISIBLE : View.GONE);
        // Reading order and cover-alone matter only for two-page spreads, so both order buttons
        // and the cover switch are enabled only then.
        setToggleSelection(options, R.id.comic_spread_order_choices,
                R.id.comic_spread_order_ltr, R.id.comic_spread_order_rtl,
                host.isComicRightToLeft(), twoPage, twoPage);
        // The preview found by id below is bound with the same values, plus night mode, page
        // number and whether the host is on the cover.
        updateSwitch(options, R.id.comic_spread_cover_single, host.isComicCoverSingle(), twoPage);
        ((ComicReadingPreviewView) view.findViewById(R.id.comic_reading_live_preview)).bind(
                twoPage, host.isComicRightToLeft(), host.isComicCoverSingle(), nightMode,
                pageNumber, host.isComicOnCover());
    }

    /**
     * Sets the checked and enabled states and a spoken On or Off state description.
     */
    public final void updateSwitch(@NonNull View view, int id, boolean checked, boolean enabled) {
        MaterialSwitch toggle = view.findViewById(id);
        toggle.setChecked(checked);
        toggle.setEnabled(enabled);
        AccessibilityUtils.setStateDescription(toggle,
                getString(checked ? R.string.lbl_view_on : R.string.lbl_view_off));
    }

    /**
     * The host lookup cannot be null here: canShowOptions already checks it, and && stops at the
     * first false.
     */
    public final boolean canRefreshSpreadOptions() {
        return !refreshing && multiplePages && readingMode == 0
                && canShowOptions() && getComicHost().supportsComicSpreadOptions();
    }

    /**
     * True only while the sheet is truly visible and usable. The fragment must be added and not
     * dismissed, the document ready, the host accepting options, the activity alive and at least
     * resumed, the fragment manager's state not saved, and the sheet not hidden. The order
     * matters: the null checks on the host and dialog come before their method calls.
     */
    public final boolean canShowOptions() {
        FragmentActivity activity = getActivity();
        Dialog dialog = getDialog();
        return !dismissed
                && documentReady
                && isAdded()
                && getView() != null
                && getComicHost() != null
                && getComicHost().canUseComicReadingOptions()
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && dialog != null
                && dialog.isShowing()
                && LifecycleState.of(activity.getLifecycle().getCurrentState())
                .compareTo(LifecycleState.RESUMED) >= 0
                && !getParentFragmentManager().isStateSaved()
                && !getParentFragmentManager().isDestroyed()
                && !(dialog instanceof DialogHandle
                && ((DialogHandle) dialog).getBehavior()
                .getState() == BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Null when the fragment is detached or when the activity does not implement Host.
     */
    public final Host getComicHost() {
        return getActivity() instanceof Host
                ? (Host) getActivity() : null;
    }

    /**
     * Gives a row switch its label, a start icon tinted like the other icons, and switch sizes
     * adjusted by ViewTextHelper.
     */
    public final void setupSwitch(View view, int id, int label, int icon) {
        MaterialSwitch toggle = view.findViewById(id);
        toggle.setText(label);
        applyIcon(toggle, icon);
        ViewTextHelper.adjustSwitchSizes(toggle);
    }

    /**
     * Implemented by the activity to read and receive each setting. The spread members have
     * defaults that report spreads as unsupported, so a host that implements only the required
     * methods never sees spread controls.
     */
    public interface Host {
        void onComicNightModeChanged(boolean value);

        void onComicPageNumberChanged(boolean value);

        void onComicReadingModeChanged(int value);

        void onComicRotationLockChanged(boolean value);

        void onComicScreenOnChanged(boolean value);

        void onComicScrollbarChanged(boolean value);

        void onComicVolumeControlChanged(boolean value);

        /**
         * Checked by canShowOptions; a host returning false keeps the sheet from counting as
         * usable.
         */
        boolean canUseComicReadingOptions();

        default boolean supportsComicSpreadOptions() { return false; }

        default boolean isComicTwoPageLayout() { return false; }
        default void onComicTwoPageLayoutChanged(boolean value) { }
        default boolean isComicRightToLeft() { return false; }
        default void onComicRightToLeftChanged(boolean value) { }
        /**
         * The cover page is shown alone by default, matching an unchecked host.
         */
        default boolean isComicCoverSingle() { return true; }
        default void onComicCoverSingleChanged(boolean value) { }
        default boolean isComicOnCover() { return false; }
    }
}
