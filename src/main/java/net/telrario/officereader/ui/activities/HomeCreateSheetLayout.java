/*
 * Arranges the create-file sheet in a regular or a compact form, depending on how much height the
 * parent offers. onFinishInflate caches the child rows and the original padding, layout params,
 * button minimum height and icon gravity. onMeasure compares the height constraint with a
 * font-scaled threshold, and only when the mode flips does it hide or show the header pieces, move
 * the selected-format view between rows, reshape the buttons and turn the footer sideways. Leaving
 * compact mode puts the cached values back, so onFinishInflate must run before the first flip.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

public final class HomeCreateSheetLayout extends LinearLayout {

    /**
     * The same button ids as the dialog's. The first one is the template whose original size and
     * icon gravity are cached.
     */
    public static final int[] formatButtonIds = new int[]{R.id.create_file_word, R.id.create_file_excel,
            R.id.create_file_ppt, R.id.create_file_pdf, R.id.create_file_hwp, R.id.create_file_txt};

    public boolean compact;
    public LinearLayout footer;
    public LinearLayout formatStatusRow;
    public LinearLayout nameRow;
    public View locationRow;
    public View actionsRow;
    public View selectedFormat;
    public LinearLayout.LayoutParams selectedParams;
    public LinearLayout.LayoutParams expandedParams;
    public MaterialButton cancelButton;
    public int paddingTop;
    public int paddingBottom;
    public int buttonMinHeight;
    public int buttonIconGravity;

    public HomeCreateSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        footer = findViewById(R.id.create_file_footer);
        locationRow = findViewById(R.id.create_file_location_row);
        actionsRow = findViewById(R.id.create_file_actions);
        formatStatusRow = findViewById(R.id.create_file_format_status_row);
        nameRow = findViewById(R.id.create_file_name_row);
        selectedFormat = findViewById(R.id.create_file_selected_format);
        selectedParams = (LinearLayout.LayoutParams) selectedFormat.getLayoutParams();
        // selectedParams stays as the original. The copy gets weight 0.62 for when the view sits
        // in the name row.
        expandedParams = new LinearLayout.LayoutParams(selectedParams);
        expandedParams.weight = 0.62f;
        cancelButton = findViewById(R.id.create_file_cancel);
        // Original values are captured once so the regular mode can restore them after compact
        // mode.
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        buttonMinHeight = ((MaterialButton) findViewById(formatButtonIds[0])).getMinHeight();
        buttonIconGravity = ((MaterialButton) findViewById(formatButtonIds[0])).getIconGravity();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float fontScale = Math.max(1f, getResources().getConfiguration().fontScale);
        // The threshold is 414dp at font scale 1 or below and grows by 70dp per unit of extra
        // scale. For example, scale 1.3 gives 435dp, which is 870 px at density 2.
        int compactHeight = dp(414f + (fontScale - 1f) * 70f);
        // An unspecified height never counts as compact.
        boolean nextCompact = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(heightMeasureSpec) < compactHeight;
        // A null footer means inflation has not finished. Acting only on a change keeps the child
        // edits from repeating on every measure pass.
        if (nextCompact != compact && footer != null) {
            compact = nextCompact;
            int visibility = compact ? GONE : VISIBLE;
            findViewById(R.id.create_file_handle).setVisibility(visibility);
            findViewById(R.id.create_file_header_row).setVisibility(visibility);
            (compact ? formatStatusRow : nameRow).removeView(selectedFormat);
            (compact ? nameRow : formatStatusRow).addView(
                    selectedFormat,
                    compact ? expandedParams : selectedParams);
            formatStatusRow.setVisibility(visibility);
            findViewById(R.id.create_file_location_label).setVisibility(visibility);
            for (int buttonId : formatButtonIds) {
                MaterialButton button = findViewById(buttonId);
                button.setMinHeight(compact ? dp(48f) : buttonMinHeight);
                button.setIconGravity(compact
                        ? MaterialButton.ICON_GRAVITY_TEXT_START
                        : buttonIconGravity);
            }
            setPaddingRelative(getPaddingStart(),
                    compact ? dp(2f) : paddingTop,
                    getPaddingEnd(),
                    compact ? dp(2f) : paddingBottom);

            // In compact mode the footer is horizontal, and location and actions split its width 4
            // to 6. Width 0 lets the weights decide.
            footer.setOrientation(compact ? HORIZONTAL : VERTICAL);
            int locationGap = getResources().getDimensionPixelSize(R.dimen.home_create_location_gap);
            locationRow.setPaddingRelative(
                    0,
                    compact ? 0 : locationGap,
                    compact ? locationGap : 0,
                    compact ? 0 : locationGap);
            footer.setPaddingRelative(0, compact ? dp(4f) : 0, 0, 0);
            LinearLayout.LayoutParams locationParams = (LinearLayout.LayoutParams)
                    locationRow.getLayoutParams();
            locationParams.width = compact ? 0 : LayoutParams.MATCH_PARENT;
            locationParams.weight = compact ? 4f : 0f;
            locationRow.setLayoutParams(locationParams);
            LinearLayout.LayoutParams actionsParams = (LinearLayout.LayoutParams)
                    actionsRow.getLayoutParams();
            actionsParams.width = compact ? 0 : LayoutParams.MATCH_PARENT;
            actionsParams.weight = compact ? 6f : 0f;
            actionsRow.setLayoutParams(actionsParams);

            LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams)
                    cancelButton.getLayoutParams();
            // Compact mode makes cancel a 48dp icon-only button, with the label moved to its
            // content description for accessibility.
            cancelParams.width = compact ? dp(48f) : 0;
            cancelParams.weight = compact ? 0f : 1f;
            cancelButton.setLayoutParams(cancelParams);
            cancelButton.setText(compact ? null : getResources().getText(R.string.lbl_cancel));
            cancelButton.setContentDescription(compact ? getResources().getText(R.string.lbl_cancel) : null);
            cancelButton.setIconResource(compact ? R.drawable.ic_close_24dp : 0);
            cancelButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
            cancelButton.setIconPadding(0);
        }
        // Measured after the changes, so the new arrangement applies in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
