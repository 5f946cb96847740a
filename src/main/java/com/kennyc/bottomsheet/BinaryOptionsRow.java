/*
 * Lays out a positive and a negative button, either side by side with equal weights or stacked,
 * re-deciding on every measure pass. measureButtonWidth gives each button's unwrapped width.
 * onMeasure compares twice the wider of the two with the available width, a width threshold and
 * the font scale. It then rewrites the buttons' layout params, but only when they differ, and lets
 * LinearLayout measure the result.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import net.telrario.officereader.R;

import unnamed.DensityUtils;

/**
 * A row of two option buttons that are placed side by side when there is enough room and
 * stacked vertically otherwise.
 */
public final class BinaryOptionsRow extends LinearLayout {

  public BinaryOptionsRow(Context context) {
    // Delegates with null attrs, so no XML attributes are applied.
    this(context, /* attrs= */ null);
  }

  /**
   * Gives the width a button needs to show its text on one line: the text measured with the
   * button's own paint and rounded up, plus its left and right compound padding, never less than
   * its minimum width. For example, text of 57.2px becomes 58, plus 48 of padding gives 106, and
   * with a minimum of 88 the result is 106.
   */
  public static int measureButtonWidth(MaterialButton button) {
    CharSequence text = button.getText();
    Paint paint = button.getPaint();

    int textWidth = (int) (float) Math.ceil(paint.measureText(text.toString()));

    int padding = button.getCompoundPaddingLeft()
        + button.getCompoundPaddingRight();

    int textWithPaddingWidth = textWidth + padding;

    return Math.max(textWithPaddingWidth, button.getMinimumWidth());
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    // Large font scales always stack the options vertically.
    float fontScale = getResources().getConfiguration().fontScale;

    // Spec size minus horizontal padding; this is not clamped, so it can be negative when padding
    // exceeds the spec.
    int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
    availableWidth -= (getPaddingLeft() + getPaddingRight());

    MaterialButton button1 = findViewById(R.id.positive_button);
    MaterialButton button2 = findViewById(R.id.negative_button);

    int button1RequiredWidth = measureButtonWidth(button1);
    int button2RequiredWidth = measureButtonWidth(button2);
    int biggestButtonRequiredWidth = Math.max(
        button1RequiredWidth,
        button2RequiredWidth);
    // Doubled because side by side the weights give both buttons the same width, so each must fit
    // the wider text.
    int textRequiredWidth = biggestButtonRequiredWidth * 2;

    int horizontalWidthThresholdPx = DensityUtils.dpToPx(300 * density);
    int buttonMarginDp = 8;

    // Strictly greater, so a font scale of exactly 1.3 does not force stacking on its own.
    boolean fontIsLarge = fontScale > 1.30f;
    boolean availableSpaceForTwoOptionsFitsVertically = availableWidth < horizontalWidthThresholdPx;
    // The space reserved beside the buttons grows with font scale, so larger text needs more room
    // before the buttons stay side by side.
    int marginAllocation = DensityUtils.dpToPx(104 * density * fontScale);
    // For example, if the wider button needs 150px, the row stacks whenever 300 is more than the
    // available width minus this reservation.
    boolean textRequirementExceedsMarginAllocation = textRequiredWidth > (availableWidth - marginAllocation);
    boolean shouldPositionButtonsVertically =
        fontIsLarge
        || availableSpaceForTwoOptionsFitsVertically
        || textRequirementExceedsMarginAllocation;

    setOrientation(shouldPositionButtonsVertically ? VERTICAL : HORIZONTAL);

    final View firstButton = findViewById(2131296480);
    final View secondButton = findViewById(2131296475);

    LayoutParams firstButtonLayoutParams = (LayoutParams) firstButton.getLayoutParams();
    int widthInWeightedMode = 0;
    int widthInVertialMode = LayoutParams.MATCH_PARENT;
    // Stacked: full width and no weight. Side by side: zero width with weight 1, so the leftover
    // width is split by weight.
    int targetWidth = shouldPositionButtonsVertically ? widthInVertialMode : widthInWeightedMode;
    float weightInOtherMode = 0f;
    float weightInWeightedMode = 1f;
    float targetWeight = shouldPositionButtonsVertically ? weightInOtherMode : weightInWeightedMode;

    // setLayoutParams requests a new layout, so it is called only on a real change; otherwise
    // every measure pass would schedule another one.
    if (firstButtonLayoutParams.width != targetWidth
        || firstButtonLayoutParams.weight != targetWeight) {
      firstButtonLayoutParams.width = targetWidth;
      firstButtonLayoutParams.weight = targetWeight;
      firstButton.setLayoutParams(firstButtonLayoutParams);
    }

    LayoutParams secondButtonLayoutParams = ((LayoutParams) secondButton.getLayoutParams());
    // Twice the wider button's need, capped by the available width and never negative; for
    // example, 500 available and 150 needed gives 300.
    int targetNetRequiredWidth = Math.min(
        Math.max(0, availableWidth),
        biggestButtonRequiredWidth * 2);
    // When stacked, the gap goes above the second button; side by side, it goes at its start
    // instead.
    int targetMarginTop = shouldPositionButtonsVertically
        ? DensityUtils.dpToPx(6 * density)
        : 0;
    int targetMarginStart = shouldPositionButtonsVertically
        ? 0
        : DensityUtils.dpToPx(buttonMarginDp * density);
    // Same gravity in both orientations, so the button sits at the end and is centered vertically
    // in a horizontal row.
    int targetGravity = Gravity.END | Gravity.CENTER_VERTICAL;

    boolean shouldApplyUpdates = secondButtonLayoutParams.width != targetNetRequiredWidth
        || secondButtonLayoutParams.topMargin != targetMarginTop
        || secondButtonLayoutParams.getMarginStart() != targetMarginStart
        || secondButtonLayoutParams.gravity != targetGravity;

    if (shouldApplyUpdates) {
      secondButtonLayoutParams.width = targetNetRequiredWidth;
      secondButtonLayoutParams.topMargin = targetMarginTop;
      secondButtonLayoutParams.setMarginStart(targetMarginStart);
      secondButtonLayoutParams.gravity = targetGravity;
      secondButton.setLayoutParams(secondButtonLayoutParams);
    }

    // Must run last so LinearLayout measures the children with the orientation and params set
    // above.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public BinaryOptionsRow(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
