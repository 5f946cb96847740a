/*
 * Places a label and a group of segmented buttons on one line, or stacks the buttons under the
 * label when text is large or space is short. It only sets orientation and child layout params
 * before handing the measure to LinearLayout; any other child arrangement is measured unchanged.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

public final class ComicReadingDirectionRow extends LinearLayout {
	public ComicReadingDirectionRow(Context context) {
		this(context, null);
	}

	public ComicReadingDirectionRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View label = getChildAt(0);
		View segmented = getChildAt(1);
		if (label == null || !(segmented instanceof ViewGroup)) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		ViewGroup buttons = (ViewGroup) segmented;
		float density = getResources().getDisplayMetrics().density;
		float fontScale = getResources().getConfiguration().fontScale;
		int availableWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight());
		int buttonWidth = 0;
		// Each button needs its measured text width plus compound padding, never less than its
		// minimum width; the widest button is kept so that both halves can be equal.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof MaterialButton) {
				MaterialButton button = (MaterialButton) buttons.getChildAt(i);
				int width = button.getMinimumWidth();
				width = Math.max(width, (int) Math
						.ceil(button.getPaint().measureText(button.getText().toString()))
						+ button.getCompoundPaddingLeft() + button.getCompoundPaddingRight());
				buttonWidth = Math.max(buttonWidth, width);
			}
		}
		int desiredButtonsWidth = buttonWidth * 2;
		// Stacks when font scale is above 1.3, when width is below 300dp, or when the buttons
		// leave the label less than 104dp scaled by font size; at density 2 and scale 1, 300px of
		// buttons in 700px leaves 700 - 208 = 492, so the row stays horizontal.
		boolean stacked = fontScale > 1.3F || availableWidth < Math.round(300F * density)
				|| desiredButtonsWidth > availableWidth - Math.round(104F * density * fontScale);
		setOrientation(stacked ? VERTICAL : HORIZONTAL);
		LinearLayout.LayoutParams labelParams = (LayoutParams) label.getLayoutParams();
		int labelWidth = stacked ? LayoutParams.MATCH_PARENT : 0;
		float labelWeight = stacked ? 0F : 1F;
		// Params are written back only on change, because setLayoutParams requests a new layout.
		if (labelParams.width != labelWidth || labelParams.weight != labelWeight) {
			labelParams.width = labelWidth;
			labelParams.weight = labelWeight;
			label.setLayoutParams(labelParams);
		}
		LayoutParams buttonsParams = (LayoutParams) buttons.getLayoutParams();
		// The button group is capped at the available width.
		int width = Math.min(desiredButtonsWidth, availableWidth);
		int marginTop = stacked ? Math.round(6F * density) : 0;
		int marginStart = stacked ? 0 : Math.round(8F * density);
		if (buttonsParams.width != width || buttonsParams.topMargin != marginTop
				|| buttonsParams.getMarginStart() != marginStart
				|| buttonsParams.gravity != (Gravity.END | Gravity.CENTER_VERTICAL)) {
			buttonsParams.width = width;
			buttonsParams.topMargin = marginTop;
			buttonsParams.setMarginStart(marginStart);
			buttonsParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			buttons.setLayoutParams(buttonsParams);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
