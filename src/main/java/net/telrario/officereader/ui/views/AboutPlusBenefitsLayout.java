/*
 * Lays out exactly two children side by side, or stacks them when they do not fit. It decides this
 * during each measure pass, then lets LinearLayout do the real measuring.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public final class AboutPlusBenefitsLayout extends LinearLayout {
	/**
	 * A fixed 16dp gap in pixels. It is the second child's start margin in a row, or its top
	 * margin in a stack.
	 */
	public final int gapPx = Math.round(getResources().getDisplayMetrics().density * 16f);

	public AboutPlusBenefitsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Calls setLayoutParams only when a value differs, because that call requests another layout
	 * and this runs inside onMeasure.
	 */
	public static void applyLayoutParams(View view, int width, float weight, int start, int top) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params.width == width && params.weight == weight && params.getMarginStart() == start
				&& params.topMargin == top) {
			return;
		}
		params.width = width;
		params.weight = weight;
		params.setMarginStart(start);
		params.topMargin = top;
		view.setLayoutParams(params);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 2) {
			View privacy = getChildAt(0);
			View secondChild = getChildAt(1);
			privacy.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			secondChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int availableWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
					- getPaddingRight());
			// Stacks only when the width is constrained and the natural widths plus the gap
			// overflow it; at density 2, 200 + 32 + 250 = 482 exceeds 400, so the children stack.
			boolean vertical = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
					&& (privacy.getMeasuredWidth() + gapPx + secondChild.getMeasuredWidth() > availableWidth);
			setOrientation(vertical ? VERTICAL : HORIZONTAL);
			// In a row the first child gets zero width and weight 1, so it fills whatever the
			// wrapped second child leaves.
			applyLayoutParams(privacy, vertical ? LayoutParams.MATCH_PARENT : 0,
					vertical ? 0F : 1F, 0, 0);
			applyLayoutParams(secondChild, vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
					0F, vertical ? 0 : gapPx, vertical ? gapPx : 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
