/*
 * Material button that puts its icon above its text when icon, text and start and end padding
 * together are wider than the width offered during measurement, and beside the text otherwise. The
 * choice is made again on each measure pass, before the normal measurement runs.
 */
package net.telrario.officereader.ui.selection;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public final class FileSelectionActionButton extends MaterialButton {
    public FileSelectionActionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

        // When the width is unspecified or zero, the current icon gravity is kept.
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec) && availableWidth > 0) {
            final int resolvedIconGravity;
            // The text is measured as it is displayed, after any transformation method.
            final float textWidth = Layout.getDesiredWidth(
                    null == getTransformationMethod()
                            ? getText()
                            : getTransformationMethod().getTransformation(getText(), this),
                    getPaint()
            );
            final int iconWidth = null == getIcon() ? 0 : getIconSize() + getIconPadding();
            // Example: icon 24 plus padding 8, text 120, and paddings of 16 and 16 give 184, so a
            // width of 180 stacks the icon and a width of 200 does not.
            final boolean stacked = iconWidth + textWidth + getPaddingStart() + getPaddingEnd() > availableWidth;

            // Put the icon above the text when both do not fit side by side.
            if (stacked) {
                resolvedIconGravity = 32;
            } else {
                resolvedIconGravity = 2;
            }

            if (getIconGravity() != resolvedIconGravity) {
                setIconGravity(resolvedIconGravity);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
