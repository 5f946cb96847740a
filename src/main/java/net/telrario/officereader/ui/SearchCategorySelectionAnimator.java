/*
 * Sets which search category button is checked and moves each button's fill, stroke and text
 * colors to the new state, either at once or over a 180 ms ValueAnimator. select reads each
 * button's current colors, checks it and sets its typeface, then resolves the colors for the new
 * state. Visible, laid-out buttons whose colors differ are animated together; every other button
 * gets its final colors directly. At most one animator is kept in the animator field, and select
 * and finish detach and cancel it before going on.
 */
package net.telrario.officereader.ui;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.EasingInterpolator;
import unnamed.CategoryButtonState;
import unnamed.ColorTransition;
import unnamed.AnimatorEndListener;
import androidx.core.graphics.ColorUtils;
import unnamed.AnimationUpdater;

/** Animates the button colors when the selected search category changes. */
public final class SearchCategorySelectionAnimator {
    private static final long DURATION_MS = 180L;

    public final ArrayList<CategoryButtonState> items = new ArrayList<>();
    public ValueAnimator animator;

    public SearchCategorySelectionAnimator(List<MaterialButton> buttons) {
        for (MaterialButton button : buttons) {
            items.add(new CategoryButtonState(button));
        }
    }

    public void select(int selectedId, boolean animate) {
        // An animated request for a button that is already the only checked one returns early, so
        // repeated taps do not restart the animation.
        if (animate && selectionIs(selectedId)) return;
        ValueAnimator running = animator;
        if (running != null) {
            // The field is cleared and listeners removed before cancel, so the old animator's
            // cancel and end callbacks never run against the new state.
            animator = null;
            running.removeAllUpdateListeners();
            running.removeAllListeners();
            running.cancel();
        }
        // Animation is also dropped when the system has animators turned off, for example with the
        // animator duration scale at zero.
        animate &= ValueAnimator.areAnimatorsEnabled();
        ArrayList<ColorTransition> transitions = new ArrayList<>();
        for (CategoryButtonState item : items) {
            MaterialButton button = item.button;
            // The start colors are read before setChecked, so they resolve against the old
            // drawable state.
            int fromFill = resolveColor(button.getBackgroundTintList(), button);
            int fromStroke = resolveColor(button.getStrokeColor(), button);
            int fromText = button.getCurrentTextColor();
            button.setChecked(button.getId() == selectedId);
            Typeface typeface = button.isChecked() ? item.checkedTypeface : item.regularTypeface;
            if (!typeface.equals(button.getTypeface())) {
                button.setTypeface(typeface);
            }
            // The target colors resolve after setChecked, so they resolve against the new checked
            // state.
            int toFill = resolveColor(item.fillColors, button);
            int toStroke = resolveColor(item.strokeColors, button);
            int toText = resolveColor(item.textColors, button);
            // A button animates only if it is attached, laid out, shown and has at least one color
            // that differs; the rest skip straight to applyColors.
            if (animate
                    && button.isAttachedToWindow()
                    && button.isLaidOut()
                    && button.isShown()
                    && (fromFill != toFill || fromStroke != toStroke || fromText != toText)) {
                ColorTransition transition = new ColorTransition(
                        item, fromFill, toFill, fromStroke, toStroke, fromText, toText);
                transition.setProgress(0f);
                transitions.add(transition);
                continue;
            }
            item.applyColors();
        }
        // Nothing is started when every button was applied directly.
        if (!animate || transitions.isEmpty()) return;
        ValueAnimator value = ValueAnimator.ofFloat(0f, 1f);
        animator = value;
        value.setDuration(DURATION_MS);
        value.setInterpolator(new EasingInterpolator((byte) 1));
        value.addUpdateListener(new AnimationUpdater((byte) 4, transitions));
        value.addListener(new AnimatorEndListener(this, value, (byte) 2));
        value.start();
    }

    public void finish() {
        // Detaches and cancels any running animation without its callbacks, then snaps every
        // button to its final colors.
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.removeAllUpdateListeners();
            running.removeAllListeners();
            running.cancel();
        }
        for (CategoryButtonState item : items) item.applyColors();
    }

    public void dispose() {
        finish();
        items.clear();
    }

    // True only if the button with the id is checked and every other one is not.
    private boolean selectionIs(int selectedId) {
        boolean found = false;
        for (CategoryButtonState item : items) {
            boolean selected = item.button.getId() == selectedId;
            if (selected) found = true;
            if (item.button.isChecked() != selected) return false;
        }
        // found stays false when no button has the id, so an unknown id never counts as already
        // selected.
        return found;
    }

    public static int resolveColor(ColorStateList colors, MaterialButton button) {
        // A missing state list resolves to fully transparent.
        if (colors == null) return Color.TRANSPARENT;
        // Uses the button's current drawable state and falls back to the list's default color when
        // no state matches.
        return colors.getColorForState(button.getDrawableState(), colors.getDefaultColor());
    }

    public static int blendColor(int from, int to, float progress) {
        // Progress at or beyond either end returns that end's color unchanged.
        if (progress <= 0f) return from;
        if (progress >= 1f) return to;
        // A fully transparent end takes the other end's RGB with zero alpha, so the blend only
        // fades alpha. Blending Color.TRANSPARENT to opaque red at 0.5 then gives red at half
        // alpha instead of a dark red.
        if (Color.alpha(from) == 0) from = ColorUtils.setAlphaComponent(to, 0);
        if (Color.alpha(to) == 0) to = ColorUtils.setAlphaComponent(from, 0);
        return ColorUtils.blendARGB(from, to, progress);
    }

}
