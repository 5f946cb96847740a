/*
 * Takes a snapshot of a category button's colour lists and derives a regular and a bold typeface
 * from its current face. applyColors puts the three snapshotted lists back after animated colours
 * have replaced them. The two typefaces are only kept here, for the code that switches them on
 * check changes.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

import com.google.android.material.button.MaterialButton;

// A search category button with its own colour lists and typefaces, so animated colours can be
// put back to the state-driven ones.
public final class CategoryButtonState {
    public final MaterialButton button;
    public final ColorStateList fillColors;
    public final ColorStateList strokeColors;
    public final ColorStateList textColors;
    public final Typeface regularTypeface;
    public final Typeface checkedTypeface;

    /**
     * The lists are read once, here, so construct this before any animation changes the button.
     */
    public CategoryButtonState(MaterialButton button) {
        this.button = button;
        fillColors = button.getBackgroundTintList();
        strokeColors = button.getStrokeColor();
        textColors = button.getTextColors();
        // A button with no typeface falls back to the default face, so both variants always exist.
        Typeface base = button.getTypeface() == null ? Typeface.DEFAULT : button.getTypeface();
        regularTypeface = Typeface.create(base, Typeface.NORMAL);
        checkedTypeface = Typeface.create(base, Typeface.BOLD);
    }

    public void applyColors() {
        button.setBackgroundTintList(fillColors);
        button.setStrokeColor(strokeColors);
        button.setTextColor(textColors);
    }
}
