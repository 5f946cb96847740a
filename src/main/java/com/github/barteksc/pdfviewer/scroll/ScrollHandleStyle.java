package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.telrario.officereader.R;

/**
 * Owns the visual state of a scroll handle view.
 *
 * <p>The owning view keeps responsibility for layout and interaction. This object only maps night
 * mode to the view background and to the color of the grip paint.</p>
 */
public final class ScrollHandleStyle {

    private final View view;
    private final Paint gripPaint;
    private final GradientDrawable background;
    /**
     * Forces the first setNightMode call to apply colors even though nightMode already starts
     * false.
     */
    private boolean initialized;
    private boolean nightMode;

    /**
     * @param view owner view that receives the background.
     * @param gripPaint paint whose color follows the mode.
     */
    public ScrollHandleStyle(View view, Paint gripPaint) {
        this.view = view;
        this.gripPaint = gripPaint;

        Context context = view.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.pdf_scroll_handle_wide);
        // Mutated so color and stroke changes stay on this view's drawable instead of the shared
        // resource; the cast fails unless the drawable is a GradientDrawable.
        background = (GradientDrawable) drawable.mutate();
        view.setBackground(background);
        setNightMode(false);
    }

    /**
     * Applies the colors for the given mode; does nothing when the mode is unchanged.
     */
    public void setNightMode(boolean enabled) {
        if (initialized && nightMode == enabled) {
            return;
        }

        initialized = true;
        nightMode = enabled;

        Context context = view.getContext();
        background.setColor(ContextCompat.getColor(context,
                enabled ? R.color.pdf_scroll_handle_night_fill : R.color.pdf_scroll_handle_fill));
        // Stroke is one density-independent pixel, rounded and never below one physical pixel.
        int stroke = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        background.setStroke(stroke, ContextCompat.getColor(context,
                enabled ? R.color.pdf_scroll_handle_night_stroke : R.color.pdf_scroll_handle_stroke));
        gripPaint.setColor(ContextCompat.getColor(context,
                enabled ? R.color.pdf_scroll_handle_night_grip : R.color.pdf_scroll_handle_grip));
        // Redraws so the grip picks up the new paint color.
        view.invalidate();
    }
}
