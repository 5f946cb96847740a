/*
 * Saves a MaterialButton's colours and builds regular and bold forms of its typeface. The
 * constructor sets the minimum width to the wider of the two measured widths. restoreState puts
 * the saved colours back and picks bold when the button is checked.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonState {

    public final ColorStateList backgroundTint;
    public final MaterialButton button;
    public final Typeface boldTypeface;
    public final Typeface regularTypeface;
    public final ColorStateList strokeColor;
    public final ColorStateList textColors;

    public MaterialButtonState(MaterialButton materialButton) {
        int minWidth;
        int maxWidth;
        button = materialButton;
        backgroundTint = materialButton.getBackgroundTintList();
        strokeColor = materialButton.getStrokeColor();
        textColors = materialButton.getTextColors();
        // The regular form comes from the current typeface with NORMAL style, and the bold form is
        // derived from it.
        regularTypeface = Typeface.create(materialButton.getTypeface(), Typeface.NORMAL);
        boldTypeface = Typeface.create(regularTypeface, Typeface.BOLD);
        Typeface originalTypeface = materialButton.getTypeface();
        minWidth = materialButton.getMinWidth();
        // Measure with both typefaces so switching between them does not change the width.
        try {
            materialButton.setTypeface(regularTypeface);
            // A spec of 0 is MeasureSpec.UNSPECIFIED, so the button measures at its natural width.
            materialButton.measure(0, 0);
            // Example: min width 100, regular 120, bold 130 gives a new minimum of 130.
            maxWidth = Math.max(minWidth, materialButton.getMeasuredWidth());
            materialButton.setTypeface(boldTypeface);
            materialButton.measure(0, 0);
            maxWidth = Math.max(maxWidth, materialButton.getMeasuredWidth());
        } finally {
            // The finally block puts the typeface back even if measuring throws.
            materialButton.setTypeface(originalTypeface);
        }
        materialButton.setMinWidth(maxWidth);
    }

    public final void restoreState() {
        button.setBackgroundTintList(backgroundTint);
        button.setStrokeColor(strokeColor);
        button.setTextColor(textColors);
        Typeface typeface = button.isChecked() ? boldTypeface : regularTypeface;
        // Skips setTypeface when the button already has the chosen typeface.
        if (!typeface.equals(button.getTypeface())) {
            button.setTypeface(typeface);
        }
    }

}
