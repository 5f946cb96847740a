/*
 * Shows a bottom-sheet dialog where the user picks one of three themes and sees a live preview
 * before applying it. The choice is an index, 0, 1 or 2, into the parallel button and label
 * tables, and it is held in selectedTheme. That index is seeded from the arguments, replaced by
 * saved state, checked against the valid range, and saved again on state save. onStart installs
 * DialogTouchGuard on the dialog and adds a layout listener to the activity's decor view, which
 * onStop removes. onStart and configuration changes both re-render the buttons and preview and
 * recompute the sheet height; the preview is inflated under a configuration forced to night or day
 * mode.
 */
package net.telrario.officereader.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.AccessibilityUtils;
import unnamed.AppActivity;
import unnamed.DialogHandle;


import unnamed.ClickActionListener;
import unnamed.StoragePickerSheet;
import unnamed.ThemePickerClickListener;
import unnamed.ThemedDialogFragment;
import unnamed.ErrorLayoutListener;
import unnamed.SizeMath;
import unnamed.StringFormatter;

public class ThemePickerDialogFragment extends ThemedDialogFragment {
    public static final String TAG = "theme_dialog";
    public static final String REQUEST_KEY = "theme_picker_result";
    public static final String RESULT_THEME = "theme";
    
    private static final String ARG_THEME = "theme";
    
    /**
     * A button's position in this table is its theme value: 0 light, 1 dark, 2 system default. The
     * order must match THEME_LABEL_IDS and the range in isSupportedTheme.
     */
    public static final int[] THEME_BUTTON_IDS = new int[]{
        R.id.menu_theme_light,
        R.id.menu_theme_dark,
        R.id.menu_theme_system_default
    };
    
    public static final int[] THEME_LABEL_IDS = new int[]{
        R.string.lbl_theme_light,
        R.string.lbl_theme_dark,
        R.string.lbl_theme_system_default
    };
    
    /**
     * Theme index driving the checked button and the preview; onCreate keeps it within 0..2.
     */
    public int selectedTheme;
    public final ErrorLayoutListener layoutChangeListener = new ErrorLayoutListener((byte) 22, this);
    public View decorView;
    /**
     * Set by both cancel and dismiss, and nothing in this class clears it, so once set
     * isSheetActive returns false.
     */
    public boolean userDismissed;
    
    /**
     * Valid values match the three table entries: 0, 1 and 2 pass, while -1 or 3 fail.
     */
    public static boolean isSupportedTheme(int theme) {
        return (theme >= 0 && theme <= 2);
    }
    
    public static ThemePickerDialogFragment newInstance(int theme) {
        ThemePickerDialogFragment fragment = new ThemePickerDialogFragment();
        Bundle args = new Bundle();
        // Out-of-range input falls back to 2, system default; for example newInstance(5) stores 2.
        args.putInt(ARG_THEME, isSupportedTheme(theme) ? theme : 2);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        userDismissed = true;
        super.onCancel(dialog);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The preview can depend on the system night mode and the sheet height on screen size, so
        // both are rebuilt after a configuration change.
        refreshThemeViews();
        applySheetHeight();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the argument gives the default, a saved pending pick overrides it so that
        // recreation keeps an unapplied choice, and the range check then catches a bad value from
        // either source.
        int initialTheme = (getArguments() == null) ? 2
            : getArguments().getInt(ARG_THEME, 2);
        if (savedInstanceState != null) {
            initialTheme = savedInstanceState.getInt("pending_theme", initialTheme);
        }
        selectedTheme = initialTheme;
        if (!isSupportedTheme(selectedTheme)) {
            selectedTheme = 2;
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new StoragePickerSheet(requireContext(), R.style.ThemePickerDialogTheme);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.theme_picker_sheet, container, false);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        userDismissed = true;
        super.onDismiss(dialog);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pending_theme", selectedTheme);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The decor view is cached so applySheetHeight can measure the visible window frame. The
        // listener added here is removed in onStop, which keeps each add paired with one removal.
        DialogTouchGuard.install(getDialog());
        decorView = requireActivity().getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        refreshThemeViews();
        applySheetHeight();
    }
    
    @Override
    public void onStop() {
        // Clearing the reference after removal means applySheetHeight, while stopped, skips window
        // measuring and uses display height only.
        if (decorView != null) {
            decorView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        decorView = null;
        super.onStop();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_theme));
        AccessibilityUtils.setHeading(view.findViewById(R.id.theme_picker_heading), true);
        view.findViewById(R.id.theme_picker_preview_note).setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // Each button's index is passed to its listener as the theme value, so reordering
        // THEME_BUTTON_IDS changes which theme a button picks.
        for (int i = 0; i < THEME_BUTTON_IDS.length; i++) {
            final int theme = i;
            view.findViewById(THEME_BUTTON_IDS[i]).setOnClickListener(new ClickActionListener(this, theme, (byte) 6));
        }
        view.findViewById(R.id.theme_picker_close).setOnClickListener(new ThemePickerClickListener(this, (byte) 0));
        view.findViewById(R.id.theme_picker_cancel).setOnClickListener(new ThemePickerClickListener(this, (byte) 1));
        view.findViewById(R.id.theme_picker_apply).setOnClickListener(new ThemePickerClickListener(this, (byte) 2));
        refreshThemeViews();
    }
    
    /**
     * True only when the sheet is really on screen and the parent manager can still take
     * transactions. That requires the sheet not to have been dismissed, to be attached with a
     * view, the activity not finishing or destroyed and at least resumed, the dialog showing and
     * not hidden, and the parent manager neither state-saved nor destroyed.
     */
    public final boolean isSheetActive() {
        FragmentActivity activity = getActivity();
        Dialog dialog = getDialog();
        return !userDismissed && isAdded() && getView() != null && activity != null
            && !activity.isFinishing() && !activity.isDestroyed()
            && dialog != null && dialog.isShowing()
            && (!(dialog instanceof DialogHandle) || ((DialogHandle) dialog).getBehavior().getState() != BottomSheetBehavior.STATE_HIDDEN)
            && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
            && !getParentFragmentManager().isStateSaved()
            && !getParentFragmentManager().isDestroyed();
    }
    
    public final void applySheetHeight() {
        // Only the bottom-sheet dialog type exposes a behavior; any other dialog is left
        // unchanged.
        if (!(getDialog() instanceof DialogHandle)) {
            return;
        }
        DialogHandle dialog = (DialogHandle) getDialog();
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        // With collapsing skipped and hiding allowed, the sheet moves only between expanded and
        // hidden.
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        behavior.setFitToContents(true);
        // Starts from the display height and narrows it to the visible window frame, or to the
        // decor view height when the frame is empty. For example, with a 2400 px display and a
        // 1600 px visible frame, 1600 is used.
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        if (decorView != null) {
            Rect visibleFrame = new Rect();
            decorView.getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.height() > 0) {
                displayHeight = Math.min(displayHeight, visibleFrame.height());
            } else if (decorView.getHeight() > 0) {
                displayHeight = Math.min(displayHeight, decorView.getHeight());
            }
        }
        // The max height comes from SizeMath.scale applied to the usable height with a 0.85
        // factor.
        int peekHeight = SizeMath.scale(displayHeight, 0.85f, 1);
        // Re-layout is requested only when the max height actually changes, not on every call.
        if (behavior.getMaxHeight() != peekHeight) {
            behavior.setMaxHeight(peekHeight);
            FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.requestLayout();
            }
        }
        // Forced open on every call, so a config change or restart never leaves the sheet half
        // shown.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    
    public final void refreshThemeViews() {
        View view = getView();
        // Callers such as onStart and onConfigurationChanged can run while no view exists or after
        // detach; nothing is rendered then.
        if (view == null || !isAdded()) {
            return;
        }
        for (int i = 0; i < THEME_BUTTON_IDS.length; i++) {
            MaterialButton button = (MaterialButton) view.findViewById(THEME_BUTTON_IDS[i]);
            // Exactly one button ends up checked, the one whose index equals selectedTheme.
            button.setChecked(i == selectedTheme);
        }
        TextView previewNote = (TextView) view.findViewById(R.id.theme_picker_preview_note);
        previewNote.setText(selectedTheme == 2 ? getString(R.string.theme_picker_follow_system) : getString(R.string.theme_picker_preview_mode, getString(THEME_LABEL_IDS[selectedTheme])));
        // A copy is edited so the fragment's own resources keep their real configuration.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // System default follows battery saver before API 28, the system night mode otherwise.
        boolean nightMode;
        if (selectedTheme == 1) {
            nightMode = true;
        } else if (selectedTheme == 2) {
            Context context = requireContext();
            // Below API 28, system default is judged by battery saver; otherwise it uses the
            // system night-mode bit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                nightMode = powerManager != null && powerManager.isPowerSaveMode();
            } else {
                nightMode = (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            }
        } else {
            nightMode = false;
        }
        // The night bits are cleared before one value is set, so theme 0 forces day mode even when
        // the system is dark.
        configuration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        configuration.uiMode |= nightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        // Wrapping in AppTheme lets the preview layout resolve the app's theme attributes under
        // the forced mode.
        Context previewContext = new ContextThemeWrapper(requireContext().createConfigurationContext(configuration), R.style.AppTheme);
        FrameLayout previewContainer = (FrameLayout) view.findViewById(R.id.theme_picker_preview_container);
        View preview = LayoutInflater.from(previewContext).inflate(R.layout.theme_picker_preview, previewContainer, false);
        // Old previews are removed first, so repeated refreshes replace the preview instead of
        // stacking copies.
        previewContainer.removeAllViews();
        previewContainer.addView(preview);
    }

}
