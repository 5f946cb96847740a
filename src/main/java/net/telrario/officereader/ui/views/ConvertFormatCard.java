/*
 * A radio button that draws a format icon at its start edge and a selection indicator at its end
 * edge. Both are tinted from one color state list and kept in step with the button's drawable
 * state. Its accessibility info reports its grid cell using the column count of the enclosing
 * ConvertFormatRadioGroup.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.radiobutton.MaterialRadioButton;


import net.telrario.officereader.R;

import unnamed.CompatPermissions;

public final class ConvertFormatCard extends MaterialRadioButton {
	public final Drawable selectionIndicator;
	public Drawable formatIcon;

	public ConvertFormatCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectionIndicator = createTintedDrawable(R.drawable.convert_format_radio);
	}

	public final Drawable createTintedDrawable(int resId) {
		Drawable drawable = getContext().getDrawable(resId);
		if (drawable == null) return null;
		// mutate keeps this tint and state from affecting other users of the same drawable
		// resource.
		drawable = drawable.mutate();
		drawable.setTintList(CompatPermissions.getColorStateList(getContext(), R.color.convert_format_control));
		// The callback lets the drawable invalidate this view, which works only because
		// verifyDrawable accepts it.
		drawable.setCallback(this);
		drawable.setState(getDrawableState());
		return drawable;
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// Both drawables take the button's current drawable state before the redraw.
		if (formatIcon != null) formatIcon.setState(getDrawableState());
		if (selectionIndicator != null) selectionIndicator.setState(getDrawableState());
		invalidate();
	}

	public Drawable getFormatIcon() {
		return formatIcon;
	}

	public Drawable getSelectionIndicator() {
		return selectionIndicator;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both drawables are 20dp squares placed 10dp from the top, inside the start and end
		// padding, and mirrored for right-to-left.
		int iconSize = Math.round(20f * getResources().getDisplayMetrics().density);
		int top = Math.round(10f * getResources().getDisplayMetrics().density);
		boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
		Drawable icon = formatIcon;
		int left = rtl ? getWidth() - getPaddingStart() - iconSize : getPaddingStart();
		if (icon != null) {
			icon.setBounds(left, top, left + iconSize, top + iconSize);
			icon.draw(canvas);
		}
		int indicatorLeft = rtl ? getPaddingEnd() : getWidth() - getPaddingEnd() - iconSize;
		// A null indicator from createTintedDrawable is skipped here, as a null icon is above.
		if (selectionIndicator == null) return;
		selectionIndicator.setBounds(indicatorLeft, top, indicatorLeft + iconSize, top + iconSize);
		selectionIndicator.draw(canvas);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		if (!(getParent() instanceof ConvertFormatRadioGroup)) return;
		ConvertFormatRadioGroup group = (ConvertFormatRadioGroup) getParent();
		int index = group.indexOfChild(this);
		int columns = group.getColumnCount();
		// Row and column come from the child index and the group's column count; with 2 columns,
		// index 3 is row 1, column 1.
		info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(
				index / columns, 1, index % columns, 1, false, isChecked()));
	}

	/**
	 * Replaces the icon with a freshly tinted drawable and redraws.
	 */
	public void setFormatIconResource(int resId) {
		formatIcon = createTintedDrawable(resId);
		invalidate();
	}

	@Override
	public boolean verifyDrawable(Drawable drawable) {
		return drawable == formatIcon
				|| drawable == selectionIndicator
				|| super.verifyDrawable(drawable);
	}
}
