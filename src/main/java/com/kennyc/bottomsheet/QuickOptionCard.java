/*
 * Makes a card that takes all touch input itself instead of passing it to its child views.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.card.MaterialCardView;

/**
 * A {@link MaterialCardView} that intercepts every touch event before its children get it.
 */
public final class QuickOptionCard extends MaterialCardView {

  public QuickOptionCard(Context context) {
    this(context, /* attrs= */ null);
  }

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true sends every gesture, down events included, to this card's own onTouchEvent,
    // so children never get touch input.
    return true;
  }

  public QuickOptionCard(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
