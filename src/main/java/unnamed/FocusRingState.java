/*
 * Shared constant state behind a focus ring drawable: it stores stroke, color, offset, inset and
 * shape settings, and each newDrawable call builds a FocusRingDrawable over this same state. The
 * copy constructor first sets every setting to a default (Integer.MIN_VALUE for ints, NaN for
 * floats, null or false otherwise) and, given a source, overwrites them with the source's values.
 * Bounds and state ids are copied into new objects, shape models are rebuilt through their
 * builders, and the delegate is shared. getChangingConfigurations merges this state's mask with
 * the delegate's.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.focus.FocusRingDrawable;

import java.util.Arrays;

public final class FocusRingState extends Drawable.ConstantState {
    /**
     * Null unless set; the copy constructor gives a copy its own Rect.
     */
    public Rect bounds;
    public int cornerRadius;
    public Drawable.ConstantState delegate;
    public int focusRingAlpha;
    public int focusRingColor;
    public int focusRingInnerColor;
    public float focusRingWidthFraction;
    public int inset;
    public float insetFraction;
    public int innerOffset;
    public int innerStrokeColor;
    public float innerStrokeWidthFraction;
    public float innerOffsetFraction;
    public int outerOffset;
    public float outerOffsetFraction;
    public int shapeFlags;
    public int shapeType;
    public int strokeWidth;
    public boolean strokeEnabled;
    public int strokeColor;
    public ShapeSpec shapeAppearance;
    /**
     * Starts as FocusRingDrawable.q and is copied element by element from a source.
     */
    public int[] stateIds;
    public int changingConfigurations;
    public boolean visible;

    public FocusRingState(FocusRingState focusRingState) {
        bounds = null;
        stateIds = FocusRingDrawable.q;
        changingConfigurations = 0;
        visible = false;
        // These defaults are what a state keeps when constructed with a null source.
        strokeWidth = Integer.MIN_VALUE;
        strokeEnabled = false;
        strokeColor = Integer.MIN_VALUE;
        focusRingColor = Integer.MIN_VALUE;
        focusRingAlpha = Integer.MIN_VALUE;
        focusRingInnerColor = Integer.MIN_VALUE;
        focusRingWidthFraction = Float.NaN;
        innerStrokeColor = Integer.MIN_VALUE;
        innerStrokeWidthFraction = Float.NaN;
        innerOffset = Integer.MIN_VALUE;
        innerOffsetFraction = Float.NaN;
        outerOffset = Integer.MIN_VALUE;
        outerOffsetFraction = Float.NaN;
        inset = Integer.MIN_VALUE;
        insetFraction = Float.NaN;
        cornerRadius = Integer.MIN_VALUE;
        shapeAppearance = null;
        shapeFlags = Integer.MIN_VALUE;
        shapeType = Integer.MIN_VALUE;
        // The delegate and all scalar settings are copied as they are, so source and copy point at
        // the same delegate.
        if (focusRingState != null) {
            delegate = focusRingState.delegate;
            changingConfigurations = focusRingState.changingConfigurations;
            visible = focusRingState.visible;
            strokeWidth = focusRingState.strokeWidth;
            strokeEnabled = focusRingState.strokeEnabled;
            strokeColor = focusRingState.strokeColor;
            focusRingColor = focusRingState.focusRingColor;
            focusRingAlpha = focusRingState.focusRingAlpha;
            focusRingInnerColor = focusRingState.focusRingInnerColor;
            focusRingWidthFraction = focusRingState.focusRingWidthFraction;
            innerStrokeColor = focusRingState.innerStrokeColor;
            innerStrokeWidthFraction = focusRingState.innerStrokeWidthFraction;
            innerOffset = focusRingState.innerOffset;
            innerOffsetFraction = focusRingState.innerOffsetFraction;
            outerOffset = focusRingState.outerOffset;
            outerOffsetFraction = focusRingState.outerOffsetFraction;
            inset = focusRingState.inset;
            insetFraction = focusRingState.insetFraction;
            cornerRadius = focusRingState.cornerRadius;
            shapeFlags = focusRingState.shapeFlags;
            shapeType = focusRingState.shapeType;
            ShapeSpec shapeAppearanceModel = focusRingState.shapeAppearance;
            // ShapeModel and StateShapeModel values are rebuilt through toBuilder().build(); any
            // other ShapeSpec is carried over by reference.
            if (shapeAppearanceModel instanceof ShapeModel) {
                shapeAppearance = ((ShapeModel) shapeAppearanceModel).toBuilder().build();
            } else if (shapeAppearanceModel instanceof StateShapeModel) {
                shapeAppearance = ((StateShapeModel) shapeAppearanceModel).toBuilder().build();
            } else {
                shapeAppearance = focusRingState.shapeAppearance;
            }
            // Null source bounds leave bounds null; otherwise a new Rect holds the same edges, so
            // editing one state's bounds leaves the other's alone.
            if (focusRingState.bounds != null) bounds = new Rect(focusRingState.bounds);
            int[] ids = focusRingState.stateIds;
            // A separate array keeps later changes to either state's ids from reaching the other.
            stateIds = Arrays.copyOf(ids, ids.length);
        }
    }

    /** Returns this state's changing configurations combined with those of the delegate. */
    @Override
    public final int getChangingConfigurations() {
        // A null delegate adds nothing; for example delegate mask 0x4 and own mask 0x1 return 0x5.
        final int delegateChangingConfigurations =
                delegate != null ? delegate.getChangingConfigurations() : 0;
        return delegateChangingConfigurations | changingConfigurations;
    }

    @Override
    public final Drawable newDrawable() {
        // Without resources the drawable is built with null for them.
        return new FocusRingDrawable(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        return new FocusRingDrawable(this, resources);
    }
}
