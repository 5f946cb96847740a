/*
 * Animates one category button's colours. Each animation fraction goes through onFraction to
 * setProgress, which blends the three colour pairs with SearchCategorySelectionAnimator.blendColor
 * and applies the results to the button held in item.
 */
package unnamed;

import android.content.res.ColorStateList;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.ui.SearchCategorySelectionAnimator;

// One button's fill, stroke and text colours moving from their old to their new values.
public final class ColorTransition implements FractionListener {
    public final CategoryButtonState item;
    public final int fromFill, toFill, fromStroke, toStroke, fromText, toText;

    public ColorTransition(CategoryButtonState item, int fromFill, int toFill, int fromStroke, int toStroke,
                           int fromText, int toText) {
        this.item = item;
        this.fromFill = fromFill;
        this.toFill = toFill;
        this.fromStroke = fromStroke;
        this.toStroke = toStroke;
        this.fromText = fromText;
        this.toText = toText;
    }

    /**
     * Fill and stroke are wrapped in a new single-colour ColorStateList on every call because
     * those setters take a state list; the text colour uses the int overload directly.
     */
    public void setProgress(float progress) {
        MaterialButton button = item.button;
        button.setBackgroundTintList(ColorStateList.valueOf(SearchCategorySelectionAnimator.blendColor(fromFill, toFill, progress)));
        button.setStrokeColor(ColorStateList.valueOf(SearchCategorySelectionAnimator.blendColor(fromStroke, toStroke, progress)));
        button.setTextColor(SearchCategorySelectionAnimator.blendColor(fromText, toText, progress));
    }

    @Override
    public void onFraction(float fraction) {
        // The fraction is passed on as it comes, with no clamping here.
        setProgress(fraction);
    }
}
