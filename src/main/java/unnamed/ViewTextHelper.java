/*
 * Helpers for Material widgets. One resizes a switch by wrapping its thumb, track and track
 * decoration in single-layer LayerDrawables sized from two dimension resources. The other gives a
 * button wrapping multi-line text and a content description that joins a label with the shown
 * text.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

public abstract class ViewTextHelper {
    public static final Object LOCK = new Object();

    public static LayerDrawable wrapWithLayer(Drawable drawable, int width, int height) {
        // Layer 0 gets a fixed size and is centred, so the drawable draws at width×height inside
        // whatever bounds the view gives the LayerDrawable.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});
        layerDrawable.setLayerSize(0, width, height);
        layerDrawable.setLayerGravity(0, Gravity.CENTER);
        return layerDrawable;
    }

    public static void adjustSwitchSizes(MaterialSwitch materialSwitch) {
        int dimensionPixelSize = materialSwitch.getResources().getDimensionPixelSize(2131165298);
        int dimensionPixelSize2 = materialSwitch.getResources().getDimensionPixelSize(2131165297);
        // The first dimension serves as the switch's minimum width and as the track width; the
        // second is the thumb's width and height and the track's height.
        materialSwitch.setSwitchMinWidth(dimensionPixelSize);
        // Each drawable that is not set is left alone, and only drawables that exist are wrapped.
        if (materialSwitch.getThumbDrawable() != null) {
            materialSwitch.setThumbDrawable(wrapWithLayer(materialSwitch.getThumbDrawable(), dimensionPixelSize2, dimensionPixelSize2));
        }
        if (materialSwitch.getTrackDrawable() != null) {
            materialSwitch.setTrackDrawable(wrapWithLayer(materialSwitch.getTrackDrawable(), dimensionPixelSize, dimensionPixelSize2));
        }
        if (materialSwitch.getTrackDecorationDrawable() != null) {
            materialSwitch.setTrackDecorationDrawable(wrapWithLayer(materialSwitch.getTrackDecorationDrawable(), dimensionPixelSize, dimensionPixelSize2));
        }
    }

    public static void setAccessibleText(MaterialButton materialButton, CharSequence charSequence, CharSequence charSequence2) {
        materialButton.setText(charSequence2);
        ViewThemeHelper.tintToggleButton(materialButton);
        // Single-line mode is off, the line count is unbounded and ellipsizing is cleared, so long
        // text wraps in full instead of being cut.
        materialButton.setSingleLine(false);
        materialButton.setMaxLines(Integer.MAX_VALUE);
        materialButton.setEllipsize(null);
        // The label comes first, then the shown text: "Wi‑Fi" and "On" become "Wi‑Fi, On".
        materialButton.setContentDescription(charSequence + ", " + charSequence2);
    }
}
