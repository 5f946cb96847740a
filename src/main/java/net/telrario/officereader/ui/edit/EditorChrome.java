/*
 * Static helpers that label and size editor header and toolbar views from their measured widths,
 * padding and display density. The fit and update methods return early while a view has no width
 * or height yet, so they are meant to run again after layout. Most setters are guarded by an
 * equality check, so repeated calls leave unchanged values alone. dpToPx converts dp to pixels
 * with the view's density and is shared by most of the methods.
 */
package net.telrario.officereader.ui.edit;

import android.content.Context;
import android.text.StaticLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.telrario.officereader.R;

import unnamed.MiscUtils;

public final class EditorChrome {
    /**
     * Sets the save button's text and tooltip from one label chosen by saveCopy;
     * contentDescription is a string resource id whose text follows the label in the spoken
     * description.
     */
    public static void bindSaveAction(TextView button, boolean saveCopy, int contentDescription) {
        Context context = button.getContext();
        String label = context.getString(saveCopy ? R.string.md_edit_save_copy : R.string.md_edit_save);
        // Records whether the label was already showing before this call; this drives the line
        // budget below.
        boolean unchanged = label.contentEquals(button.getText());
        if (!unchanged) button.setText(label);
        if (!label.contentEquals(button.getTooltipText() == null
                ? "" : button.getTooltipText())) {
            button.setTooltipText(label);
        }
        button.setContentDescription(MiscUtils.newBuilderWith(label, ", ")
                .append(context.getString(contentDescription))
                .toString());
        // A label that was already shown keeps any wider line budget it has.
        int defaultLines = saveCopy ? 2 : 1;
        // A copy button already showing its label with maxLines 6 keeps max(2, min(4, 6)) = 4
        // lines; with a new label it resets to 2, or 1 for plain save.
        int lines = unchanged
                ? Math.max(defaultLines, Math.min(4, button.getMaxLines())) : defaultLines;
        if (button.getMaxLines() != lines) button.setMaxLines(lines);
    }

    /**
     * Builds a focusable popup for the file menu from 216dp scaled by the font scale clamped to
     * 1–1.4, so a font scale of 1.3 asks for 216 × 1.3 = 280.8, rounded to 281dp.
     */
    public static PopupWindow createFileMenu(View anchor, View content) {
        android.graphics.Rect display = new android.graphics.Rect();
        anchor.getWindowVisibleDisplayFrame(display);
        int requested = dpToPx(anchor, Math.round(Math.min(1.4f,
                Math.max(1f, anchor.getResources().getConfiguration().fontScale)) * 216f));
        // The visible display frame can come back empty, so the root view's width is the fallback.
        int availableWidth = display.width() > 0 ? display.width()
                : anchor.getRootView().getWidth();
        // The width never exceeds the request and leaves a 24dp margin, but never drops below
        // 120dp; at density 1 with 300px available, width is min(216, max(120, 276)) = 216.
        int width = Math.min(requested, Math.max(dpToPx(anchor, 120), availableWidth - dpToPx(anchor, 24)));
        PopupWindow popup = new PopupWindow(content, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(anchor.getContext().getDrawable(R.drawable.md_editor_file_popover));
        popup.setElevation(dpToPx(anchor, 6));
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        return popup;
    }

    /**
     * Caps the filename width to what the header leaves after its padding, the file menu and, when
     * visible, the filename tail with its margins.
     */
    public static void fitFilenameToHeader(View header, TextView filename, View fileMenu, View filenameTail) {
        if (header.getWidth() <= 0) return;
        // Before the menu is measured its layout-params width stands in; a negative value such as
        // WRAP_CONTENT is clamped to 0 below.
        int leading = fileMenu.getMeasuredWidth() > 0
                ? fileMenu.getMeasuredWidth() : fileMenu.getLayoutParams().width;
        int reserved = header.getPaddingLeft() + header.getPaddingRight()
                + Math.max(0, leading);
        if (filenameTail.getVisibility() != View.GONE) {
            reserved += Math.max(filenameTail.getMeasuredWidth(),
                    Math.max(0, filenameTail.getLayoutParams().width));
            if (filenameTail.getLayoutParams() instanceof ViewGroup.MarginLayoutParams margins) {
                reserved += margins.leftMargin + margins.rightMargin;
            }
        }
        // The cap never drops below 1, so a crowded header still gets a positive max width.
        int maximum = Math.max(1, header.getWidth() - reserved);
        if (filename.getMaxWidth() != maximum) filename.setMaxWidth(maximum);
    }

    /**
     * Reserves room for the file menu, activity tray, save action and optional coffee view, then
     * caps the filename to the rest and picks its line count.
     */
    public static void fitSaveActionToHeader(
            View header, TextView filename, View fileMenu,
            View activityTray, boolean wrapsSave,
            View saveButton, TextView saveLabel, View saveIcon, View saveTail) {
        if (header.getWidth() <= 0) return;

        // A 64dp floor for the save action, computed with the header's density.
        int minimumSaveWidth = Math.round(64 * header.getResources()
                .getDisplayMetrics().density);
        int reservedSaveWidth = minimumSaveWidth;
        // The save action is reserved at its narrowest useful width: button padding, icon, one
        // ellipsis character and label padding, plus the tail if shown. If any of these views is
        // missing, the 64dp floor stands.
        if (saveButton != null && saveLabel != null && saveIcon != null && saveTail != null) {
            int iconWidth = saveIcon.getMeasuredWidth() > 0
                    ? saveIcon.getMeasuredWidth()
                    : Math.max(0, saveIcon.getLayoutParams().width);
            String ellipsis = "\u2026";
            int ellipsisWidth = (int) Math.ceil(saveLabel.getPaint()
                    .measureText(ellipsis));
            int labelHorizontalPadding = saveLabel.getCompoundPaddingLeft()
                    + saveLabel.getCompoundPaddingRight();
            int actionWidth = saveButton.getPaddingLeft()
                    + saveButton.getPaddingRight()
                    + iconWidth + ellipsisWidth + labelHorizontalPadding;
            if (saveTail.getVisibility() != View.GONE) {
                actionWidth += Math.max(saveTail.getMeasuredWidth(),
                        Math.max(0, saveTail.getLayoutParams().width));
                if (saveTail.getLayoutParams() instanceof ViewGroup.MarginLayoutParams margins) {
                    actionWidth += margins.leftMargin + margins.rightMargin;
                }
            }
            reservedSaveWidth = Math.max(reservedSaveWidth, actionWidth);
        }
        int ordinaryTrayWidth = activityTray != null
                && activityTray.getVisibility() != View.GONE
                ? activityTray.getMeasuredWidth() : 0;
        int reserved = header.getPaddingLeft() + header.getPaddingRight()
                + fileMenu.getMeasuredWidth()
                + ordinaryTrayWidth
                + reservedSaveWidth;
        View coffee = header.findViewById(R.id.editor_coffee);
        if (coffee != null && coffee.getVisibility() != View.GONE) {
            // Only the coffee view's layout-params width is counted, not its measured width.
            reserved += coffee.getLayoutParams().width;
        }
        // The filename keeps at least the 64dp floor even when the header width minus the
        // reservation is smaller or negative.
        int maximum = Math.max(Math.round(minimumSaveWidth), header.getWidth() - reserved);
        // The filename's full one-line width including compound padding decides whether any cap is
        // needed.
        int nativeTextWidth = (int) Math.ceil(filename.getPaint()
                .measureText(filename.getText().toString()))
                + filename.getCompoundPaddingLeft()
                + filename.getCompoundPaddingRight();
        // When wrapsSave is set the cap is kept even if the text fits, so the filename can take
        // two lines.
        if (!wrapsSave && nativeTextWidth <= maximum) {
            // Text that already fits needs no width cap.
            maximum = Integer.MAX_VALUE;
        }
        if (filename.getMaxWidth() != maximum) filename.setMaxWidth(maximum);
        if (maximum != Integer.MAX_VALUE) {
            // Lay the text out at the capped width to find how many lines it needs.
            int measuredWidth = Math.max(1, maximum - filename.getCompoundPaddingLeft()
                    - filename.getCompoundPaddingRight());
            CharSequence text = filename.getText();
            int lines = StaticLayout.Builder.obtain(text, 0, text.length(),
                            filename.getPaint(), measuredWidth)
                    .setIncludePad(filename.getIncludeFontPadding())
                    .setBreakStrategy(filename.getBreakStrategy())
                    .setHyphenationFrequency(filename.getHyphenationFrequency())
                    .build().getLineCount();
            // Lines are clamped to 1–4, with at least 2 when the save action wraps: text needing 6
            // lines gets 4, text needing 1 gets 2 if wrapsSave.
            int requestedLines = Math.max(wrapsSave ? 2 : 1, Math.min(4, lines));
            if (filename.getMaxLines() != requestedLines) {
                filename.setMaxLines(requestedLines);
            }
        } else if (filename.getMaxLines() != 1) {
            // Uncapped text fits on one line, so maxLines goes back to 1.
            filename.setMaxLines(1);
        }
    }

    /**
     * Splits leftover width into equal start and end padding capped at 8dp, counting each visible
     * child as 48dp. At density 2, five buttons take 480px: 500px available gives min(16, 10) =
     * 10px a side, and 470px gives max(0, -5) = 0.
     */
    public static void fitToolbarPadding(ViewGroup toolbar, int availableWidth) {
        if (availableWidth <= 0) return;
        int visibleButtons = 0;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).getVisibility() != View.GONE) visibleButtons++;
        }
        int buttonsWidth = visibleButtons * dpToPx(toolbar, 48);
        int padding = Math.max(0, Math.min(dpToPx(toolbar, 8),
                (availableWidth - buttonsWidth) / 2));
        // Padding only takes width left over after the 48dp buttons.
        if (toolbar.getPaddingStart() == padding && toolbar.getPaddingEnd() == padding) return;
        // Top and bottom padding are kept; only start and end change.
        int vertical = toolbar.getPaddingTop();
        toolbar.setPaddingRelative(padding, vertical, padding, toolbar.getPaddingBottom());
    }

    /**
     * Sets the app bar minimum height to 48dp when the header content is under 250dp tall,
     * otherwise 56dp.
     */
    public static void updateHeaderHeight(View header, View appBar) {
        if (header.getHeight() <= 0) return;
        int contentHeight = header.getHeight()
                - header.getPaddingTop()
                - header.getPaddingBottom();
        int requested = contentHeight < dpToPx(header, 250) ? 48 : 56;
        int height = dpToPx(header, requested);
        if (appBar.getMinimumHeight() != height) appBar.setMinimumHeight(height);
    }

    /**
     * Rounds dp times density to the nearest pixel, so 24dp at density 2.625 gives 63px.
     */
    public static int dpToPx(View view, int dp) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }
}
