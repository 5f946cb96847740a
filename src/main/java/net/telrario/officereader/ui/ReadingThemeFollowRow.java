/*
 * A settings row that bind creates on demand and finds again by its fixed id, showing a summary of
 * the reading theme and an action button. bind adds the row after a given view with padding
 * aligned to the parent, or hides it when there is no host. applyState then recolours the views
 * from theme attributes, fills the texts from the ReadingNightModeHost and wires the button to a
 * CardClickListener. onMeasure switches between side-by-side and stacked layouts by width and font
 * scale, and records the choice in stacked.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.listeners.ReadingNightModeHost;

import unnamed.AccessibilityUtils;
import unnamed.CardClickListener;
import unnamed.ThemeAttributes;
import unnamed.ThemeColors;
import unnamed.ThemeOverlays;

/**
 * A row that tells whether the reading theme follows the app's theme and
 * which theme is current, with a button to switch between following the app
 * and setting it manually.
 */
public final class ReadingThemeFollowRow extends LinearLayout {

    /**
     * The orientation restored whenever the row stops being stacked.
     */
    public static final int DEFAULT_ORIENTATION = LinearLayout.HORIZONTAL;

    public final View summary;
    public final ImageView icon;
    public final TextView statusText;
    public final TextView currentText;
    public final MaterialButton actionButton;

    /**
     * The layout last chosen by onMeasure. It starts false, matching the horizontal orientation
     * set in the constructor.
     */
    public boolean stacked;
    /** The night-mode bits of the configuration at the last bind; -1 before the first. */
    public int lastUiMode = -1;
    public boolean needsRefresh;

    public ReadingThemeFollowRow(final @NonNull Context context) {
        super(context);

        // The fixed id lets bind find an existing row with findViewById, so repeated binds reuse
        // one row instead of adding more.
        setId(R.id.reading_theme_follow_row);
        setOrientation(DEFAULT_ORIENTATION);
        setGravity(Gravity.CENTER_VERTICAL);
        // The minimum height is 68dp; at density 2.0 that is 136 pixels.
        setMinimumHeight(dp(68f));
        LayoutInflater.from(context).inflate(R.layout.reading_theme_follow_row, this, true);
        this.summary = findViewById(R.id.reading_theme_follow_summary);
        this.icon = findViewById(R.id.reading_theme_follow_icon);
        this.statusText = findViewById(R.id.reading_theme_follow_status);
        this.currentText = findViewById(R.id.reading_theme_follow_current);
        this.actionButton = findViewById(R.id.reading_theme_follow_action);

        // The summary is focused as one unit, and its polite live region announces the new content
        // description after each applyState.
        AccessibilityUtils.setFocusableForAccessibility(summary, true);
        summary.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    }

    /**
     * Adds the row to [parent] right after [preceding] (or at the end when there
     * is none) if it is not there yet, and binds it; hides it when [host] is `null`.
     */
    public static void bind(final @NonNull ViewGroup parent, final @Nullable View preceding,
        final @Nullable ReadingNightModeHost host, final @NonNull Runnable onRebind,
        final BooleanSupplier dialogLive) {

        // findViewById also searches nested children, so the row is found even if it is not a
        // direct child.
        ReadingThemeFollowRow row = parent.findViewById(R.id.reading_theme_follow_row);
        if (host == null) {
            if (row != null) {
                // The row is hidden rather than removed, so the next bind with a host makes the
                // existing row visible again.
                row.setVisibility(View.GONE);
            }
            return;
        }

        if (row == null) {
            row = new ReadingThemeFollowRow(parent.getContext());
            // Side padding makes up the difference to 24dp from the parent's own padding. For
            // example, at density 2 the target is 48px: a parent padding of 32 leaves 16px, and a
            // padding of 60 gives 0 through Math.max.
            final int side = row.dp(24f);
            row.setPadding(Math.max(0, side - parent.getPaddingLeft()), row.dp(10f),
                Math.max(0, side - parent.getPaddingRight()), 0);
            // If preceding is not a child of parent, indexOfChild returns -1 and the row goes in
            // at index 0.
            final int at = preceding == null ? parent.getChildCount() : parent.indexOfChild(preceding) + 1;
            parent.addView(row, at, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        row.setVisibility(View.VISIBLE);
        row.applyState(host, onRebind, dialogLive);
    }

    public static void bind(final @NonNull ViewGroup parent, final @Nullable ReadingNightModeHost host,
        final @NonNull Runnable onRebind, final BooleanSupplier dialogLive) {
        bind(parent, null, host, onRebind, dialogLive);
    }

    /**
     * This rounds to the nearest pixel: 12dp at density 2.625 is 31.5, so 32 pixels.
     */
    public final int dp(final float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void applyState(final @NonNull ReadingNightModeHost host,
        final @NonNull Runnable onRebind, final BooleanSupplier dialogLive) {

        // Only the night-mode bits are compared. The first bind just records them; a later change
        // reapplies theme overlays before the colours below are resolved, so those colours follow
        // the new mode.
        final int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (lastUiMode != -1 && lastUiMode != mode) {
            ThemeOverlays.apply(getContext().getTheme());
        }
        lastUiMode = mode;

        // Colours are resolved again on every bind rather than taken once from the layout.
        final int onSurface = ThemeColors.resolveColor(getContext(), ThemeAttributes.resolve(this, R.attr.colorOnSurface));
        final int onVariant = ThemeColors.resolveColor(getContext(), ThemeAttributes.resolve(this, R.attr.colorOnSurfaceVariant));
        statusText.setTextColor(onSurface);
        currentText.setTextColor(onVariant);
        icon.setImageTintList(ColorStateList.valueOf(onVariant));
        actionButton.setTextColor(onSurface);
        actionButton.setBackgroundTintList(ColorStateList.valueOf(
            ThemeColors.resolveColor(getContext(), ThemeAttributes.resolve(this, R.attr.colorSurfaceContainerHigh))));
        actionButton.setStrokeColor(ColorStateList.valueOf(
            ThemeColors.resolveColor(getContext(), ThemeAttributes.resolve(this, R.attr.colorOutlineVariant))));

        final boolean following = host.isReadingThemeFollowingApp();
        final boolean dark = host.isReadingNightMode();
        statusText.setText(following ? R.string.lbl_reading_theme_auto_status : R.string.lbl_reading_theme_manual_status);
        currentText.setText(getContext().getString(R.string.lbl_reading_theme_current,
            getContext().getString(dark ? R.string.lbl_reading_theme_dark : R.string.lbl_reading_theme_light)));
        actionButton.setText(following ? R.string.lbl_reading_theme_set_manually : R.string.lbl_reading_theme_use_app);
        // The enabled state comes from dialogLive at bind time and is not checked again until the
        // next bind.
        actionButton.setEnabled(dialogLive.getAsBoolean());

        // The summary reads as one phrase, the status text and the current-theme text joined by a
        // comma.
        summary.setContentDescription(statusText.getText() + ", " + currentText.getText());
        actionButton.setOnClickListener(new CardClickListener(this, dialogLive, host, onRebind, (byte) 2));
    }

    @Override
    public void onMeasure(final int widthSpec, final int heightSpec) {
        // This is the width inside the row's padding; it can go negative, which the button measure
        // below clamps to 0.
        final int width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        final MaterialButton button = actionButton;
        // The button is measured first, at most the available width and with an unspecified
        // height, so its natural width drives the decision below.
        button.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.AT_MOST), 0);

        // The width kept for the summary grows with the font scale; the row
        // stacks vertically when the summary and the button don't fit side by side.
        final float scale = getResources().getConfiguration().fontScale;
        // Example at density 2: at font scale 1.0 this reserves 316px; at 1.3, 205.4dp rounds to
        // 411px. With a width of 600 and a 240px button, the row stays side by side at 1.0 (556)
        // but stacks at 1.3 (651).
        final int preferredSummaryWidth = dp(158f * scale);
        final boolean stack = width < button.getMeasuredWidth() + preferredSummaryWidth;
        // Layout params change only when the mode flips, so a steady state does not reset them on
        // every measure.
        if (stacked != stack) {
            stacked = stack;
            setOrientation(stacked ? LinearLayout.VERTICAL : DEFAULT_ORIENTATION);

            final LayoutParams summaryParams = (LayoutParams)summary.getLayoutParams();
            // When stacked, the summary spans the full width. Side by side, it has zero width and
            // weight 1, so it takes whatever the button leaves.
            summaryParams.width = stacked ? LayoutParams.MATCH_PARENT : 0;
            summaryParams.weight = stacked ? 0f : 1f;
            summary.setLayoutParams(summaryParams);

            final LayoutParams buttonParams = (LayoutParams)button.getLayoutParams();
            buttonParams.setMarginStart(stacked ? 0 : dp(12f));
            buttonParams.topMargin = stacked ? dp(4f) : 0;
            buttonParams.gravity = stacked ? Gravity.END : Gravity.CENTER_VERTICAL;
            button.setLayoutParams(buttonParams);
        }
        // The superclass measures the children with the params just updated.
        super.onMeasure(widthSpec, heightSpec);
    }

}
