/*
 * Exposes one entry of a qb4's C array, chosen by cornderImdex, as a float property; a write also
 * turns the target's i() value into a corner size for a MaterialButton and redraws.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;

public final class ButtonCornerRadiusProperty extends AbstractFloatAccessor {
    public final int cornderImdex;

    public ButtonCornerRadiusProperty(int x0) {
        this.cornderImdex = x0;
    }

    @Override
    public final float getFloat(Object object) {
        qb4 shapeDrawable = (qb4)object;
        if (shapeDrawable.C != null) {
            return shapeDrawable.C[this.cornderImdex];
        }
        else {
            return 0;
        }
    }

    @Override
    public final void setFloat(Object object, float f) {
        qb4 shapeDrawable = (qb4)object;
        // A null C array or an unchanged value is ignored, so nothing is invalidated when the
        // value stays the same.
        if (shapeDrawable.C != null && shapeDrawable.C[this.cornderImdex] != f) {
            shapeDrawable.C[this.cornderImdex] = f;
            if (shapeDrawable.E != null) {
                float imdex = shapeDrawable.i();
                MaterialButton materialButton = (MaterialButton) shapeDrawable.E.b;
                // The size is i() times 0.11, truncated: 100 gives 11 and 9 gives 0. The button is
                // refreshed only when this integer changes.
                int cornerSize = (int) (imdex * 0.11F);
                if (materialButton.F != cornerSize) {
                    materialButton.F = cornerSize;
                    materialButton.v();
                    materialButton.invalidate();
                }
            }
            shapeDrawable.invalidateSelf();
        }
    }
}
