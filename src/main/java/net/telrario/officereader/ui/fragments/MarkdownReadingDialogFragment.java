/*
 * Builds and drives a bottom-sheet dialog of reading settings: font size steps, line spacing,
 * night mode, keep-screen-on, and optional display toggles such as page number, rotation lock,
 * scrollbar, page view and page direction. Settings are seeded from arguments or saved state in
 * onCreate, and the layout is wired in onViewCreated. updateHostState then pulls live values from
 * the hosting activity, which is found through the nested Host interfaces by instanceof checks.
 * refreshViews pushes the fields back into the views under the updatingViews flag. User changes go
 * through canApplyChanges before the activity is called, and the fragment then re-reads host
 * state, so the activity stays the source of truth for the display options.
 */
package net.telrario.officereader.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import net.telrario.officereader.R;
import net.telrario.officereader.services.MarkdownReadingPreferences;
import net.telrario.officereader.ui.listeners.ReadingNightModeHost;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.DialogHandle;
import unnamed.ThemedDialogFragment;
import unnamed.MarkdownActionClickListener;
import unnamed.OptionSwitchListener;
import unnamed.LineSpacingClickListener;
import androidx.fragment.app.FragmentActivity;
import unnamed.LifecycleState;
import unnamed.ToggleCheckedListener;
import unnamed.QuickCardClickListener;
import unnamed.StoragePickerDialog;
import androidx.core.graphics.ColorUtils;
import unnamed.ViewThemeHelper;
import unnamed.ThemeAttributes;
import unnamed.ThemeColors;
import unnamed.ErrorLayoutListener;
import unnamed.ExceptionFactory;
import unnamed.AccessibilityUtils;
import unnamed.ViewTextHelper;

public final class MarkdownReadingDialogFragment extends ThemedDialogFragment {

    /**
     * Callback the activity implements to receive typography, night-mode and screen-on changes;
     * findHost returns null when the activity does not implement it, and canApplyChanges then
     * refuses every change.
     */
    public interface Host {
        void onMarkdownReadingStyleChanged(int fontSize, float lineHeight);

        void onMarkdownNightModeChanged(boolean nightMode);

        void onMarkdownScreenOnChanged(boolean screenOn);
    }

    /**
     * Display options are bit flags; getReadingDisplayOptions returns a mask of the options the
     * activity offers, e.g. 0x05 offers page number and scrollbar but not rotation lock.
     */
    public interface DisplayOptionsHost {
        int PAGE_NUMBER = 0x01;
        int ROTATION_LOCK = 0x02;
        int SCROLLBAR = 0x04;

        int getReadingDisplayOptions();

        boolean canUseReadingDisplayOptions();

        boolean isReadingDisplayOptionEnabled(int option);

        void onReadingDisplayOptionChanged(int option, boolean enabled);
    }

    /**
     * Optional activity capability for a page-view mode; the page-view quick card exists only
     * while supportsWriterPageView returns true.
     */
    public interface WriterPageHost {
        boolean supportsWriterPageView();

        boolean isWriterPageViewEnabled();

        void onWriterPageViewChanged(boolean enabled);
    }

    /**
     * Adds a direction choice that is consulted only while page view is supported and enabled, and
     * only when no FixedPageDirectionHost claims the direction control.
     */
    public interface WriterPageDirectionHost extends WriterPageHost {
        boolean isWriterPageHorizontal();

        void onWriterPageDirectionChanged(boolean horizontal);
    }

    /**
     * Direction control for layouts with fixed pages; when supported it takes precedence over
     * WriterPageDirectionHost in both setFixedPageDirection and bindPageDirection.
     */
    public interface FixedPageDirectionHost {
        boolean supportsFixedPageDirection();

        boolean isFixedPageHorizontal();

        void onFixedPageDirectionChanged(boolean horizontal);
    }

    /**
     * Lets an activity implement only the presentation-named methods; the defaults below forward
     * every fixed-page call to them, so the fragment can treat it as a FixedPageDirectionHost.
     */
    public interface PresentationDirectionHost extends FixedPageDirectionHost {
        boolean supportsPresentationDirection();

        boolean isPresentationHorizontal();

        void onPresentationDirectionChanged(boolean horizontal);

        @Override
        default boolean supportsFixedPageDirection() {
            return supportsPresentationDirection();
        }

        @Override
        default boolean isFixedPageHorizontal() {
            return isPresentationHorizontal();
        }

        @Override
        default void onFixedPageDirectionChanged(boolean horizontal) {
            onPresentationDirectionChanged(horizontal);
        }
    }

    /**
     * Fragment tag; the ARG_ keys below serve both as argument keys and as saved-state keys, which
     * is what lets onCreate read either bundle.
     */
    public static final String TAG = "markdown_reading_settings";
    private static final String ARG_FONT_SIZE = "font_size";
    private static final String ARG_LINE_HEIGHT = "line_height";
    private static final String ARG_NIGHT_MODE = "night_mode";
    private static final String ARG_SCREEN_ON = "screen_on";
    private static final String ARG_EBOOK_PALETTE = "ebook_palette";
    private static final String ARG_SPREADSHEET_PALETTE = "spreadsheet_palette";
    private static final String ARG_LINE_SPACING_SUPPORTED = "line_spacing_supported";
    private static final String ARG_TYPOGRAPHY_SUPPORTED = "typography_supported";

    /**
     * Allowed font sizes in sp, indexed in parallel with FONT_SIZE_LABELS and with the step
     * indicator children in md_font_steps.
     */
    public static final int[] FONT_SIZES = {10, 12, 14, 16, 18};
    /**
     * Human-readable size labels for the steps shown in the font-size indicator:
     * very small, small, medium, large, very large.
     */
    public static final int[] FONT_SIZE_LABELS = {
            R.string.md_font_very_small, R.string.md_font_small, R.string.md_font_medium,
            R.string.md_font_large, R.string.md_font_very_large
    };
    /**
     * Spacing buttons paired by index with LINE_HEIGHTS; onViewCreated and refreshViews index
     * LINE_HEIGHTS with this array's length, so both arrays must keep the same length.
     */
    public static final int[] SPACING_BUTTON_IDS = {
            R.id.md_spacing_compact, R.id.md_spacing_standard, R.id.md_spacing_relaxed
    };
    /**
     * Line height multipliers; refreshViews checks a button only on exact float equality with
     * lineHeight, so a value outside these three leaves no button checked.
     */
    public static final float[] LINE_HEIGHTS = {1.5f, 1.7f, 1.9f};

    /**
     * Defaults match the fallbacks used in onCreate and newSpreadsheetInstance (14 sp, 1.7 line
     * height).
     */
    public int fontSize = 14;
    public float lineHeight = 1.7f;
    public boolean nightMode;
    public boolean screenOn;
    public boolean ebookPalette;
    public boolean spreadsheetPalette;
    /**
     * Line spacing is forced off in onCreate whenever typographySupported is false, whatever was
     * passed in.
     */
    public boolean lineSpacingSupported = true;
    public boolean typographySupported = true;

    /**
     * Mask of DisplayOptionsHost bits the activity offers; it decides which switches and the
     * page-number card are shown, and which option changes are accepted.
     */
    public int readingDisplayOptions;
    /**
     * Cleared when the activity reports it cannot use display options; it disables every control
     * in refreshViews and blocks all changes in canApplyChanges.
     */
    public boolean canUseDisplayOptions = true;
    public boolean pageNumberEnabled = true;
    public boolean rotationLockEnabled;
    public boolean scrollbarEnabled = true;
    public boolean writerPageViewEnabled;
    /**
     * True only while refreshViews is writing into the views; the setters below ignore calls while
     * it is set, so programmatic setChecked calls do not echo back to the activity.
     */
    public boolean updatingViews;
    /**
     * Set on cancel or dismiss, after which canApplyChanges always returns false.
     */
    public boolean dismissed;
    /**
     * Activity window decor view; held only between onStart and onStop, where the layout listener
     * is added and removed, and used by adjustSheetHeight to measure the visible frame.
     */
    public View decorView;

    public final ViewThemeHelper styleApplier = new ViewThemeHelper((byte) 7);
    public final ErrorLayoutListener layoutChangeListener =
            new ErrorLayoutListener((byte) 10, this);

    /**
     * Ebook variant: always passes true for line spacing, then marks the ebook palette in the same
     * arguments bundle, which selects the ebook dialog theme and the section-number label.
     */
    public static MarkdownReadingDialogFragment newEbookInstance(int fontSize, float lineHeight,
            boolean nightMode, boolean screenOn, boolean layoutSupported) {
        // requireArguments is safe here because newInstance has already set the bundle.
        MarkdownReadingDialogFragment fragment =
                newInstance(fontSize, lineHeight, nightMode, screenOn, true, layoutSupported);
        fragment.requireArguments().putBoolean(ARG_EBOOK_PALETTE, true);
        return fragment;
    }

    /**
     * Convenience overloads default line spacing and typography support to true.
     */
    public static MarkdownReadingDialogFragment newInstance(int fontSize, float lineHeight,
            boolean nightMode, boolean screenOn) {
        return newInstance(fontSize, lineHeight, nightMode, screenOn, true);
    }

    public static MarkdownReadingDialogFragment newInstance(int fontSize, float lineHeight,
            boolean nightMode, boolean screenOn, boolean lineSpacingSupported) {
        return newInstance(fontSize, lineHeight, nightMode, screenOn, lineSpacingSupported, true);
    }

    /**
     * Font size and line height are sanitized before storage, so restored and fresh instances
     * start from valid values.
     */
    public static MarkdownReadingDialogFragment newInstance(int fontSize, float lineHeight,
            boolean nightMode, boolean screenOn, boolean lineSpacingSupported,
            boolean typographySupported) {
        MarkdownReadingDialogFragment fragment = new MarkdownReadingDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FONT_SIZE, MarkdownReadingPreferences.sanitizeFontSize(fontSize));
        args.putFloat(ARG_LINE_HEIGHT, MarkdownReadingPreferences.sanitizeLineHeight(lineHeight));
        args.putBoolean(ARG_NIGHT_MODE, nightMode);
        args.putBoolean(ARG_SCREEN_ON, screenOn);
        args.putBoolean(ARG_LINE_SPACING_SUPPORTED, lineSpacingSupported);
        args.putBoolean(ARG_TYPOGRAPHY_SUPPORTED, typographySupported);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Spreadsheet variant hides all typography controls by passing false for both support flags;
     * the fixed 14 and 1.7 only fill the arguments.
     */
    public static MarkdownReadingDialogFragment newSpreadsheetInstance(boolean nightMode,
            boolean screenOn) {
        MarkdownReadingDialogFragment fragment = newInstance(14, 1.7f, nightMode, screenOn, false, false);
        fragment.requireArguments().putBoolean(ARG_SPREADSHEET_PALETTE, true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so changes made while the dialog was open survive
        // recreation; onSaveInstanceState writes every key read here.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        // Without either bundle the field defaults stay in place.
        if (args == null) {
            return;
        }
        fontSize = MarkdownReadingPreferences.sanitizeFontSize(args.getInt(ARG_FONT_SIZE, 14));
        lineHeight = MarkdownReadingPreferences.sanitizeLineHeight(args.getFloat(ARG_LINE_HEIGHT, 1.7f));
        nightMode = args.getBoolean(ARG_NIGHT_MODE);
        screenOn = args.getBoolean(ARG_SCREEN_ON);
        ebookPalette = args.getBoolean(ARG_EBOOK_PALETTE);
        spreadsheetPalette = args.getBoolean(ARG_SPREADSHEET_PALETTE);
        typographySupported = args.getBoolean(ARG_TYPOGRAPHY_SUPPORTED, true);
        // Line spacing needs typography; e.g. line_spacing_supported true with
        // typography_supported false yields false.
        lineSpacingSupported = args.getBoolean(ARG_LINE_SPACING_SUPPORTED, true) && typographySupported;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Spreadsheet palette is checked first, so it overrides the ebook palette if both are set;
        // otherwise the markdown theme applies.
        return new StoragePickerDialog(requireContext(), spreadsheetPalette
                ? R.style.NeutralReadingDialogTheme
                : ebookPalette ? R.style.EbookReadingDialogTheme : R.style.MarkdownReadingDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.markdown_reading_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Names the pane and marks the heading for accessibility services.
        AccessibilityUtils.setPaneTitle(view, getString(R.string.md_reading_settings));
        AccessibilityUtils.setHeading(view.findViewById(R.id.md_reading_heading), true);

        GridLayout quickOptions = view.findViewById(R.id.md_reading_quick_options);
        quickOptions.setPadding(0, 0, 0, 0);
        // Night mode and screen-on cards are appended (position -1) and always come first;
        // updateHostState later inserts the page-number card at index 1, between them.
        addQuickOption(quickOptions, R.id.md_reading_night_card, R.id.md_reading_night,
                R.string.lbl_night_mode, R.drawable.ic_night_mode_24dp, -1);
        addQuickOption(quickOptions, R.id.md_reading_screen_on_card, R.id.md_reading_screen_on,
                R.string.lbl_view_quick_screen_on, R.drawable.ic_screen_always_on_24dp, -1);
        // With typography shown, the quick options grid is moved to just after the display divider
        // inside its LinearLayout parent; removing it first is needed because a view cannot be
        // added while it still has a parent.
        if (typographySupported) {
            LinearLayout root = (LinearLayout) quickOptions.getParent();
            root.removeView(quickOptions);
            root.addView(quickOptions, root.indexOfChild(view.findViewById(R.id.md_reading_display_divider)) + 1);
        }
        // Rotation lock and scrollbar switches are bound here once; bindSwitch later hides either
        // one whose bit is missing from readingDisplayOptions.
        bindSwitchOption(view, R.id.md_reading_lock_screen, DisplayOptionsHost.ROTATION_LOCK,
                R.string.lbl_lock_screen_rotation, R.drawable.ic_screen_lock_24dp);
        bindSwitchOption(view, R.id.md_reading_scrollbar, DisplayOptionsHost.SCROLLBAR,
                R.string.lbl_show_scrollbar, R.drawable.ic_scrollbar_selector_24dp);

        View slideDirection = view.findViewById(R.id.md_reading_slide_direction);
        TextView title = slideDirection.findViewById(R.id.md_reading_slide_direction_title);
        title.setText(R.string.lbl_view_page_movement_direction);
        // Links the title to the toggle group so accessibility services read it as the group's
        // label.
        title.setLabelFor(R.id.md_reading_slide_direction_toggle);
        slideDirection.setPaddingRelative(0, slideDirection.getPaddingTop(), 0,
                slideDirection.getPaddingBottom());
        // The icon is mutated before tinting so the tint and bounds do not change other users of
        // the same drawable resource; the padding is 10 dp converted to pixels.
        Drawable titleIcon = slideDirection.getContext()
                .getDrawable(R.drawable.ic_alignment_horizontal_24dp);
        if (titleIcon != null) {
            titleIcon = titleIcon.mutate();
            int dimension = getResources().getDimensionPixelSize(R.dimen.reading_option_icon_size);
            titleIcon.setBounds(0, 0, dimension, dimension);
            titleIcon.setTint(ThemeColors.resolve(title.getContext(),
                    ThemeAttributes.resolve(title, R.attr.colorOnSurfaceVariant)));
            title.setCompoundDrawablesRelative(titleIcon, null, null, null);
            title.setCompoundDrawablePadding(Math.round(getResources().getDisplayMetrics().density * 10));
        }
        MaterialButton vertical = slideDirection.findViewById(R.id.md_reading_slide_direction_vertical);
        MaterialButton horizontal = slideDirection.findViewById(R.id.md_reading_slide_direction_horizontal);
        // Each direction button gets accessible text combining the section title with its own
        // label.
        ViewTextHelper.setAccessibleText(vertical, title.getText(), getText(R.string.lbl_view_vertical));
        ViewTextHelper.setAccessibleText(horizontal, title.getText(), getText(R.string.lbl_view_horizontal));
        vertical.setOnClickListener(new MarkdownActionClickListener(this, (byte) 1));
        horizontal.setOnClickListener(new MarkdownActionClickListener(this, (byte) 2));

        view.findViewById(R.id.md_font_decrease).setOnClickListener(new MarkdownActionClickListener(this, (byte) 0));
        view.findViewById(R.id.md_font_increase).setOnClickListener(new MarkdownActionClickListener(this, (byte) 3));
        // Line-spacing views follow lineSpacingSupported, while the sample, font controls and step
        // indicator follow typographySupported; the spreadsheet variant hides both groups.
        int spacingVisibility = lineSpacingSupported ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.md_spacing_heading).setVisibility(spacingVisibility);
        view.findViewById(R.id.md_spacing_choices).setVisibility(spacingVisibility);
        view.findViewById(R.id.md_font_preview_text).setVisibility(spacingVisibility);
        for (int id : new int[]{R.id.md_font_preview_sample, R.id.md_font_controls, R.id.md_font_steps}) {
            view.findViewById(id).setVisibility(typographySupported ? View.VISIBLE : View.GONE);
        }
        // Each spacing button is bound to the line height at the same index.
        for (int i = 0; i < SPACING_BUTTON_IDS.length; i++) {
            float value = LINE_HEIGHTS[i];
            view.findViewById(SPACING_BUTTON_IDS[i]).setOnClickListener(
                    new LineSpacingClickListener(this, value));
        }

        MaterialSwitch nightMode = view.findViewById(R.id.md_reading_night);
        MaterialSwitch screenOn = view.findViewById(R.id.md_reading_screen_on);
        // The two switches found here were created with these ids by addQuickOption above, which
        // renames each card's switch.
        ViewTextHelper.adjustSwitchSizes(nightMode);
        ViewTextHelper.adjustSwitchSizes(screenOn);
        nightMode.setOnCheckedChangeListener(new ToggleCheckedListener((byte) 0, this));
        screenOn.setOnCheckedChangeListener(new ToggleCheckedListener((byte) 1, this));

        view.findViewById(R.id.md_reading_close).setOnClickListener(new MarkdownActionClickListener(this, (byte) 4));
        // Pulls host state and refreshes the views now that every view is bound.
        updateHostState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads host state on start because the activity may have changed while the dialog was
        // stopped.
        updateHostState();
        // Touch guarding needs the dialog, which exists by onStart.
        DialogTouchGuard.install(getDialog());
        decorView = requireActivity().getWindow().getDecorView();
        // Paired with the removal in onStop, so the listener is registered only while started.
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        // Measured after decorView is set so the visible display frame can bound the sheet height.
        adjustSheetHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHostState();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Set before super so that any callback reached during cancellation already sees the
        // dialog as closed.
        dismissed = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as the arguments, so onCreate restores from this bundle in place of the
        // originals.
        outState.putInt(ARG_FONT_SIZE, fontSize);
        outState.putFloat(ARG_LINE_HEIGHT, lineHeight);
        outState.putBoolean(ARG_NIGHT_MODE, nightMode);
        outState.putBoolean(ARG_SCREEN_ON, screenOn);
        outState.putBoolean(ARG_LINE_SPACING_SUPPORTED, lineSpacingSupported);
        outState.putBoolean(ARG_TYPOGRAPHY_SUPPORTED, typographySupported);
        outState.putBoolean(ARG_EBOOK_PALETTE, ebookPalette);
        outState.putBoolean(ARG_SPREADSHEET_PALETTE, spreadsheetPalette);
    }

    @Override
    public void onStop() {
        // Null check covers a stop without a matching start; clearing the field releases the
        // activity view.
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        decorView = null;
        super.onStop();
    }

    /**
     * Copies night mode and display options from the activity, adds or removes the optional quick
     * cards to match, then rerenders; fields are updated even before the view exists, but views
     * are touched only once it does.
     */
    public void updateHostState() {
        FragmentActivity activity = getActivity();
        // Night mode follows the activity when it reports one, overriding the value from
        // arguments.
        if (activity instanceof ReadingNightModeHost) {
            nightMode = ((ReadingNightModeHost) activity).isReadingNightMode();
        }
        DisplayOptionsHost optionsHost = findDisplayOptionsHost();
        if (optionsHost != null) {
            readingDisplayOptions = optionsHost.getReadingDisplayOptions();
            canUseDisplayOptions = optionsHost.canUseReadingDisplayOptions();
            pageNumberEnabled = optionsHost.isReadingDisplayOptionEnabled(DisplayOptionsHost.PAGE_NUMBER);
            rotationLockEnabled = optionsHost.isReadingDisplayOptionEnabled(DisplayOptionsHost.ROTATION_LOCK);
            scrollbarEnabled = optionsHost.isReadingDisplayOptionEnabled(DisplayOptionsHost.SCROLLBAR);
        }
        View view = getView();
        if (view == null) {
            return;
        }
        GridLayout quickOptions = view.findViewById(R.id.md_reading_quick_options);
        // The card's presence in the view is the marker that it was already added, which keeps
        // repeated calls from creating duplicates.
        View pageCard = view.findViewById(R.id.md_reading_page_number_card);
        if ((readingDisplayOptions & DisplayOptionsHost.PAGE_NUMBER) != 0) {
            if (pageCard == null) {
                // Inserted at index 1, just after the night-mode card; the ebook palette relabels
                // it as a section number.
                addQuickOption(quickOptions, R.id.md_reading_page_number_card,
                        R.id.md_reading_page_number,
                        ebookPalette ? R.string.epub_section_number : R.string.lbl_view_quick_page_number,
                        R.drawable.ic_number_24dp, 1);
                MaterialSwitch page = view.findViewById(R.id.md_reading_page_number);
                page.setOnCheckedChangeListener(new ToggleCheckedListener((byte) 2, this));
            }
        } else if (pageCard != null) {
            // Dropped when the page-number bit leaves the mask.
            quickOptions.removeView(pageCard);
        }

        WriterPageHost writerPageHost = activity instanceof WriterPageHost
                ? (WriterPageHost) activity : null;
        boolean supportsWriterPageView = writerPageHost != null && writerPageHost.supportsWriterPageView();
        // Page view counts as enabled only when the host supports it.
        writerPageViewEnabled = supportsWriterPageView && writerPageHost.isWriterPageViewEnabled();
        View pageViewCard = view.findViewById(R.id.md_reading_page_view_card);
        if (supportsWriterPageView) {
            if (pageViewCard == null) {
                // Appended at the end of the grid, after the other quick cards.
                addQuickOption(quickOptions, R.id.md_reading_page_view_card,
                        R.id.md_reading_page_view, R.string.comic_reading_page_view,
                        R.drawable.ic_page_break_24dp, -1);
                MaterialSwitch pageView = view.findViewById(R.id.md_reading_page_view);
                pageView.setOnCheckedChangeListener(new ToggleCheckedListener((byte) 3, this));
            }
        } else if (pageViewCard != null) {
            quickOptions.removeView(pageViewCard);
        }
        // Rerenders even when no card changed, so refreshed host values reach the views.
        refreshViews();
    }

    /** Adds a quick option card; a negative position appends it at the end. */
    public final void addQuickOption(GridLayout parent, int cardId, int switchId, int labelId,
            int iconId, int position) {
        // Each card is inflated fresh with the grid's context so it picks up the dialog theme.
        MaterialCardView card = (MaterialCardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_markdown_reading_quick_option, parent, false);
        card.setId(cardId);
        card.setContentDescription(getString(labelId));
        AccessibilityUtils.setButtonRole(card, true);
        ((TextView) card.findViewById(R.id.md_reading_quick_label)).setText(labelId);
        ((ImageView) card.findViewById(R.id.md_reading_quick_icon)).setImageResource(iconId);
        MaterialSwitch toggle = card.findViewById(R.id.md_reading_quick_switch);
        // The switch is renamed to the caller's id so later lookups by switchId find it; ids must
        // therefore be unique within the sheet.
        toggle.setId(switchId);
        ViewTextHelper.adjustSwitchSizes(toggle);
        // Tapping the card itself is routed through QuickCardClickListener with the switch and its
        // id.
        card.setOnClickListener(new QuickCardClickListener(this, switchId, toggle));
        if (position < 0) {
            parent.addView(card);
            return;
        }
        parent.addView(card, position);
    }

    /**
     * Styles one quick card for a checked state; missing optional cards are skipped silently.
     */
    public final void bindCard(View view, int cardId, int switchId, boolean checked) {
        MaterialCardView card = view.findViewById(cardId);
        if (card == null) {
            return;
        }
        int color = ThemeColors.resolve(card.getContext(),
                ThemeAttributes.resolve(card, R.attr.colorSurfaceContainerHigh));
        int primary = ThemeColors.resolve(card.getContext(),
                ThemeAttributes.resolve(card, R.attr.colorPrimary));
        // MaterialCardView ignores setChecked while disabled, so the card is enabled first to
        // apply the new state and then set to the real enabled state.
        card.setEnabled(true);
        card.setChecked(checked);
        card.setEnabled(canUseDisplayOptions);
        card.setClickable(canUseDisplayOptions);
        // Checked cards get the surface colour blended 10 percent toward primary and a primary
        // stroke at alpha 64 of 255; unchecked cards have a fully transparent stroke.
        card.setCardBackgroundColor(checked ? ThemeColors.blend(0.10f, color, primary) : color);
        card.setStrokeColor(ColorUtils.setAlphaComponent(primary, checked ? 64 : 0));
        MaterialSwitch toggle = card.findViewById(switchId);
        toggle.setChecked(checked);
        toggle.setEnabled(canUseDisplayOptions);
        // The icon turns primary when checked and on-surface-variant otherwise.
        int tint = checked
                ? primary
                : ThemeColors.resolve(card.getContext(),
                        ThemeAttributes.resolve(card, R.attr.colorOnSurfaceVariant));
        ((ImageView) card.findViewById(R.id.md_reading_quick_icon))
                .setImageTintList(ColorStateList.valueOf(tint));
        AccessibilityUtils.setStateDescription(card, getString(checked ? R.string.lbl_view_on : R.string.lbl_view_off));
    }

    /**
     * Sets label, icon and listener on an inline display switch; the listener carries the option
     * bit it controls.
     */
    public final void bindSwitchOption(View view, int toggleId, int optionBit, int labelId, int iconId) {
        MaterialSwitch toggle = view.findViewById(toggleId);
        toggle.setText(labelId);
        // Horizontal padding is zeroed so the switch lines up with other rows; the icon gets the
        // same sizing and tint as the direction title.
        toggle.setPaddingRelative(0, toggle.getPaddingTop(), 0, toggle.getPaddingBottom());
        Drawable icon = requireContext().getDrawable(iconId);
        if (icon != null) {
            icon = icon.mutate();
            int dimension = getResources().getDimensionPixelSize(R.dimen.reading_option_icon_size);
            icon.setBounds(0, 0, dimension, dimension);
            icon.setTint(ThemeColors.resolve(toggle.getContext(),
                    ThemeAttributes.resolve(toggle, R.attr.colorOnSurfaceVariant)));
            toggle.setCompoundDrawablesRelative(icon, null, null, null);
            toggle.setCompoundDrawablePadding(Math.round(getResources().getDisplayMetrics().density * 10));
        }
        ViewTextHelper.adjustSwitchSizes(toggle);
        toggle.setOnCheckedChangeListener(new OptionSwitchListener(this, optionBit));
    }

    /**
     * Forwards a display option change only if the option is offered in the mask and the host's
     * current state differs, which avoids redundant callbacks.
     */
    public final void setDisplayOption(int option, boolean enabled) {
        DisplayOptionsHost host = findDisplayOptionsHost();
        if (!updatingViews && canApplyChanges() && host != null
                && (readingDisplayOptions & option) != 0
                && host.isReadingDisplayOptionEnabled(option) != enabled) {
            host.onReadingDisplayOptionChanged(option, enabled);
            // Re-reads the host so the views show what the activity actually applied.
            updateHostState();
        }
    }

    public final void setFixedPageDirection(boolean horizontal) {
        if (!updatingViews && canApplyChanges()) {
            FragmentActivity activity = getActivity();
            // A fixed-page host that supports the direction wins; the writer host is tried only
            // otherwise.
            FixedPageDirectionHost host = activity instanceof FixedPageDirectionHost
                    && ((FixedPageDirectionHost) activity).supportsFixedPageDirection()
                    ? (FixedPageDirectionHost) activity : null;
            if (host != null) {
                if (host.isFixedPageHorizontal() != horizontal) {
                    host.onFixedPageDirectionChanged(horizontal);
                }
            } else {
                WriterPageDirectionHost writerHost = getActivity() instanceof WriterPageDirectionHost
                        ? (WriterPageDirectionHost) getActivity() : null;
                // The writer direction changes only while page view is supported and enabled.
                if (writerHost != null && writerHost.supportsWriterPageView()
                        && writerHost.isWriterPageViewEnabled()
                        && writerHost.isWriterPageHorizontal() != horizontal) {
                    writerHost.onWriterPageDirectionChanged(horizontal);
                }
            }
        }
        // Runs even when nothing was applied, so the toggle group snaps back to the host's real
        // direction.
        refreshViews();
    }

    /**
     * Changes page view only when supported and different, then re-reads host state, which adds or
     * removes related views.
     */
    public final void setWriterPageView(boolean enabled) {
        WriterPageHost host = getActivity() instanceof WriterPageHost
                ? (WriterPageHost) getActivity() : null;
        if (!updatingViews && canApplyChanges() && host != null && host.supportsWriterPageView()
                && host.isWriterPageViewEnabled() != enabled) {
            host.onWriterPageViewChanged(enabled);
            updateHostState();
        }
    }

    /**
     * Shows the direction section only for a supporting fixed-page host or a writer host with page
     * view enabled; otherwise the section is hidden.
     */
    public final void bindPageDirection(View view) {
        FixedPageDirectionHost fixedHost = getActivity() instanceof FixedPageDirectionHost
                && ((FixedPageDirectionHost) getActivity()).supportsFixedPageDirection()
                ? (FixedPageDirectionHost) getActivity() : null;
        WriterPageDirectionHost writerHost = fixedHost == null
                && getActivity() instanceof WriterPageDirectionHost
                && ((WriterPageDirectionHost) getActivity()).supportsWriterPageView()
                && ((WriterPageDirectionHost) getActivity()).isWriterPageViewEnabled()
                ? (WriterPageDirectionHost) getActivity() : null;
        boolean visible = fixedHost != null
                || writerHost != null;
        View section = view.findViewById(R.id.md_reading_slide_direction);
        section.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        // Direction is read from whichever host was chosen; writerHost is non-null here whenever
        // fixedHost is null.
        boolean horizontal = fixedHost != null
                ? fixedHost.isFixedPageHorizontal()
                : writerHost.isWriterPageHorizontal();
        MaterialButtonToggleGroup toggle = section.findViewById(R.id.md_reading_slide_direction_toggle);
        MaterialButton vertical = section.findViewById(R.id.md_reading_slide_direction_vertical);
        MaterialButton horizontalButton = section.findViewById(R.id.md_reading_slide_direction_horizontal);
        // MaterialButton ignores checked changes while disabled, so both buttons are enabled
        // before check and then set to the real enabled state.
        vertical.setEnabled(true);
        horizontalButton.setEnabled(true);
        toggle.check(horizontal
                ? R.id.md_reading_slide_direction_horizontal
                : R.id.md_reading_slide_direction_vertical);
        section.setEnabled(canUseDisplayOptions);
        toggle.setEnabled(canUseDisplayOptions);
        vertical.setEnabled(canUseDisplayOptions);
        horizontalButton.setEnabled(canUseDisplayOptions);
    }

    /**
     * Moves the font size by step positions in FONT_SIZES; results outside the table are ignored.
     */
    public final void stepFontSize(int step) {
        if (!typographySupported || !canApplyChanges()) {
            return;
        }
        // Above the largest step, decreasing goes straight to the largest step.
        int index = 4;
        // Otherwise the current size's index is found, falling back to 4 for 20 and 2 for sizes
        // not in the table. For example, 14 with step +1 gives index 3 and size 16; 10 with step
        // -1 gives -1 and nothing changes.
        if (fontSize <= FONT_SIZES[4] || step >= 0) {
            index = fontSize == 20 ? 4 : 2;
            for (int i = 0; i < FONT_SIZES.length; i++) {
                if (FONT_SIZES[i] == fontSize) {
                    index = i;
                    break;
                }
            }
            index += step;
        }
        if (index >= 0 && index < FONT_SIZES.length) {
            // The host gets both values, so line height travels with every size change.
            fontSize = FONT_SIZES[index];
            refreshViews();
            Host host = findHost();
            if (host != null) {
                host.onMarkdownReadingStyleChanged(fontSize, lineHeight);
            }
        }
    }

    /**
     * Pushes fields into all views; the try/finally keeps updatingViews from staying true if a
     * step throws.
     */
    public final void refreshViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        updatingViews = true;
        try {
            // The dialog window appearance is reapplied only when applyNightModeTheme returns
            // true.
            if (styleApplier.applyNightModeTheme(view, R.layout.markdown_reading_sheet)) {
                ViewThemeHelper.applyWindowAppearance(getDialog(), view);
            }
            // Same index lookup as stepFontSize, so the label and step indicator match the size it
            // would step from.
            int index = fontSize == 20 ? 4 : 2;
            for (int i = 0; i < FONT_SIZES.length; i++) {
                if (FONT_SIZES[i] == fontSize) {
                    index = i;
                    break;
                }
            }
            TextView label = view.findViewById(R.id.md_font_label);
            String sizeLabel = getString(FONT_SIZE_LABELS[index]);
            label.setText(sizeLabel);
            label.setContentDescription(getString(R.string.md_font_size) + ": " + sizeLabel);
            View decrease = view.findViewById(R.id.md_font_decrease);
            View increase = view.findViewById(R.id.md_font_increase);
            // Both buttons are disabled at the table ends and whenever display options are
            // unusable.
            decrease.setEnabled(canUseDisplayOptions && index > 0);
            increase.setEnabled(canUseDisplayOptions && index < FONT_SIZES.length - 1);
            ((TextView) view.findViewById(R.id.md_font_preview_sample))
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 10);
            // The sample is shown at fontSize + 10 sp and the preview at fontSize * 0.5 + 5 sp; at
            // 14 that gives 24 sp and 12 sp.
            TextView preview = view.findViewById(R.id.md_font_preview_text);
            preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize * 0.5f + 5);
            preview.setLineSpacing(0, lineHeight);
            ViewGroup group = view.findViewById(R.id.md_font_steps);
            // The active step dot is widened to 16 dp and the others to 6 dp, converted to pixels.
            for (int i = 0; i < group.getChildCount(); i++) {
                View step = group.getChildAt(i);
                step.setSelected(i == index);
                ViewGroup.LayoutParams params = step.getLayoutParams();
                params.width = Math.round((i == index ? 16 : 6)
                        * getResources().getDisplayMetrics().density);
                step.setLayoutParams(params);
            }

            for (int i = 0; i < SPACING_BUTTON_IDS.length; i++) {
                ((MaterialButton) view.findViewById(SPACING_BUTTON_IDS[i]))
                        .setChecked(lineHeight == LINE_HEIGHTS[i]);
                view.findViewById(SPACING_BUTTON_IDS[i]).setEnabled(canUseDisplayOptions);
            }
            // bindCard skips the page-number and page-view cards when they are absent.
            bindCard(view, R.id.md_reading_night_card, R.id.md_reading_night, nightMode);
            bindCard(view, R.id.md_reading_screen_on_card, R.id.md_reading_screen_on, screenOn);
            bindCard(view, R.id.md_reading_page_number_card, R.id.md_reading_page_number, pageNumberEnabled);
            bindCard(view, R.id.md_reading_page_view_card, R.id.md_reading_page_view, writerPageViewEnabled);
            bindPageDirection(view);
            bindSwitch(view, R.id.md_reading_lock_screen, DisplayOptionsHost.ROTATION_LOCK, rotationLockEnabled);
            bindSwitch(view, R.id.md_reading_scrollbar, DisplayOptionsHost.SCROLLBAR, scrollbarEnabled);
            view.findViewById(R.id.md_reading_display_divider).setVisibility(
                    typographySupported ? View.VISIBLE : View.GONE);
        } finally {
            updatingViews = false;
        }
    }

    /**
     * Hides the switch when its bit is not offered, yet still sets its checked and enabled state.
     */
    public final void bindSwitch(View view, int toggleId, int optionBit, boolean checked) {
        MaterialSwitch toggle = view.findViewById(toggleId);
        toggle.setVisibility((readingDisplayOptions & optionBit) != 0 ? View.VISIBLE : View.GONE);
        toggle.setChecked(checked);
        toggle.setEnabled(canUseDisplayOptions);
        AccessibilityUtils.setStateDescription(toggle, getString(checked ? R.string.lbl_view_on
                : R.string.lbl_view_off));
    }

    public final Host findHost() {
        return getActivity() instanceof Host ? (Host) getActivity() : null;
    }

    public final DisplayOptionsHost findDisplayOptionsHost() {
        return getActivity() instanceof DisplayOptionsHost
                ? (DisplayOptionsHost) getActivity() : null;
    }

    /**
     * Every condition must hold: the dialog is open and showing, the activity is resumed and not
     * finishing, it implements Host, display options are usable, the fragment manager has not
     * saved state and is not destroyed, and a bottom sheet is not hidden.
     */
    public final boolean canApplyChanges() {
        FragmentActivity activity = getActivity();
        Dialog dialog = getDialog();
        return !dismissed
                && isAdded()
                && getView() != null
                && activity != null
                && canUseDisplayOptions
                && (findDisplayOptionsHost() == null || findDisplayOptionsHost().canUseReadingDisplayOptions())
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && findHost() != null
                && dialog != null
                && dialog.isShowing()
                && LifecycleState.of(activity.getLifecycle().getCurrentState()).compareTo(LifecycleState.RESUMED) >= 0
                && !getParentFragmentManager().isStateSaved()
                && !getParentFragmentManager().isDestroyed()
                && (!(dialog instanceof DialogHandle)
                || ((DialogHandle) dialog).getBehavior().getState()
                        != BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Applies only to dialogs exposing a BottomSheetBehavior: the sheet opens fully expanded,
     * skips the collapsed state and can be dragged or hidden.
     */
    public final void adjustSheetHeight() {
        if (!(getDialog() instanceof DialogHandle)) {
            return;
        }
        BottomSheetBehavior<?> behavior = ((DialogHandle) getDialog()).getBehavior();
        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
        // Starts from the screen height and caps it by the visible window frame, or by the decor
        // height when the frame is empty; e.g. 2400 px with a 1400 px visible frame uses 1400.
        int height = getResources().getDisplayMetrics().heightPixels;
        if (decorView != null) {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.height() > 0) {
                height = Math.min(height, visibleFrame.height());
            } else if (decorView.getHeight() > 0) {
                height = Math.min(height, decorView.getHeight());
            }
        }
        // The chosen height goes to ExceptionFactory.scale with factor 0.85, and its result
        // becomes the sheet's maximum height.
        behavior.setMaxHeight(ExceptionFactory.scale(height, 0.85f, 1));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
