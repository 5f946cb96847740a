package com.kennyc.bottomsheet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.R;
import com.google.android.material.textview.MaterialTextView;

import unnamed.LineHeightAttrs;
import unnamed.UnitConverter;
import unnamed.AccessibilityUtils;
import unnamed.ErrorReporter2;

/**
 * A TextView that allows developers to adjust the line height of the view using either an attribute, style or the `setLineHeight` method
 */
public class CompatLineHeightTextView extends MaterialTextView {


    public CompatLineHeightTextView(final Context context) {
        this(context, null);
    }


    public CompatLineHeightTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);

        // Uses the view's own context from the superclass rather than the argument, so the theme
        // it resolved is the one consulted.
        final Context themedContext = getContext();
        TypedArray a = themedContext.obtainStyledAttributes(attrs, LineHeightAttrs.ATTRS, android.R.attr.textViewStyle, 0);
        // Reads with textViewStyle as the default style attribute, as super does, so the
        // theme's text view style also supplies line height.
        float lineHeight = -1;
        int textAppearanceId = 0;
        try {
            if (a.hasValue(1)) {
                AccessibilityUtils.apply(this, a.getBoolean(1, false));
            }
            // Try to load line height.
            final TypedValue typedValue = a.peekValue(2);
            // A dimension keeps its unit so sp values go through convertLineHeightToPx; other
            // types fall back to a whole-pixel read.
            if (typedValue != null && typedValue.type == TypedValue.TYPE_DIMENSION) {
                // Line height specified with dimension.
                final int data = typedValue.data;
                lineHeight =
                        convertLineHeightToPx(
                                data & TypedValue.COMPLEX_UNIT_MASK,
                                TypedValue.complexToFloat(data));
            } else {
                // Otherwise read it as a pixel size, -1 if absent.
                lineHeight = a.getDimensionPixelSize(2, -1);
            }
            textAppearanceId =
                    a.getResourceId(0, 0);
        } finally {
            // No longer need the TypedArray.
            a.recycle();
        }

        // -1 means unset; an explicit line height takes priority over the text appearance's.
        if (lineHeight >= 0) {
            // Line height attribute was specified, apply it and don't load text appearance line
            // height.
            setLineSpacing(lineHeight - getPaint().getFontMetricsInt(null), 1.f);
        } else if (textAppearanceId != 0) {
            // Line height attribute was not specified, load text appearance if available.
            applyTextAppearanceLineHeight(themedContext, textAppearanceId);
        }
    }


    public final void applyTextAppearanceLineHeight(final Context context, final int textAppearanceId) {
        boolean supportAppCompat = true;
        // Skipped when the theme sets this boolean attribute to false.
        final TypedValue attrValue = new TypedValue();
        // Only an explicit boolean false disables this; an unresolved attribute or another type
        // keeps it enabled.
        if (context.getTheme()
                .resolveAttribute(
                        R.attr.textAppearanceLineHeightEnabled,
                        attrValue,
                        true)
                && attrValue.type == TypedValue.TYPE_INT_BOOLEAN
                && attrValue.data == 0) {
            supportAppCompat = false;
        }

        if (supportAppCompat) {
            final TypedArray textAppearance =
                    context.obtainStyledAttributes(textAppearanceId, LineHeightAttrs.ATTRS);
            int lineHeight = -1;
            try {
                lineHeight = textAppearance.getDimensionPixelSize(2, -1);
            } finally {
                // No longer need the TypedArray.
                textAppearance.recycle();
            }

            if (lineHeight >= 0) {
                // Line height text appearance attribute was specified, apply it.
                setLineSpacing((float) lineHeight - getPaint().getFontMetricsInt(null), 1.0f);
            }
        }
    }

    /**
     * Converts {@code lineHeight} of a given unit to pixels.
     */
    public final float convertLineHeightToPx(final int unit, final float lineHeight) {
        float px = TypedValue.applyDimension(unit, lineHeight, getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // With sp text and font scale above 1, line height follows the text size ratio instead
            // of a plain sp conversion.
            if (unit == TypedValue.COMPLEX_UNIT_SP
                    && getTextSizeUnit() == TypedValue.COMPLEX_UNIT_SP
                    && getResources().getConfiguration().fontScale > 1.f) {
                final float textSizePx = UnitConverter
                        .convertUnit(
                                unit,
                                getTextSize(),
                                getResources().getDisplayMetrics());
                // Guards the division; e.g. text size 40, converted 20, line height 30 gives 60
                // px.
                if (textSizePx > 0) {
                    px = getTextSize() * lineHeight / textSizePx;
                }
            }
        } else {
            // Older versions round to whole pixels.
            px = Math.round(px);
        }
        return px;
    }

    /**
     * See {@link MaterialTextView#setLineHeight(int, float)}.
     */
    @Override
    final public void setLineHeight(int unit, float lineHeight) {
        // Negative values are reported and ignored, leaving the spacing unchanged.
        if (lineHeight < 0.f) {
            ErrorReporter2.report("lineHeight must be non-negative");
            return;
        }

        lineHeight = convertLineHeightToPx(unit, lineHeight);
        setLineSpacing(
                lineHeight - getPaint().getFontMetricsInt(/* fmi= */ null),
                /* mult= */ 1.0f);
    }

    /**
     * See {@link MaterialTextView#setTextAppearance(int)}.
     */
    @Override
    public void setTextAppearance(final int textAppearanceId) {
        super.setTextAppearance(textAppearanceId);
        // Runs after super so font metrics reflect the new appearance's text size.
        applyTextAppearanceLineHeight(getContext(), textAppearanceId);
    }

    /**
     * See {@link MaterialTextView#setTextAppearance(Context, int)}.
     */
    @Override
    final public void setTextAppearance(final Context context, final int textAppearanceId) {
        super.setTextAppearance(context, textAppearanceId);
        applyTextAppearanceLineHeight(context, textAppearanceId);
    }
}
