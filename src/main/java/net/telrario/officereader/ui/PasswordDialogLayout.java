/*
 * Root layout of the password dialog that shrinks its equal top and bottom padding when the
 * available height is limited, so the field, two extra lines and the action row still fit. It
 * captures the inflated top padding as the maximum and measures once. It then computes the padding
 * and measures again only if the padding changed. After inflation it binds the scroll view, field
 * and action row, and attaches a layout-change listener to the scroll view.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import net.telrario.officereader.R;

import unnamed.LayoutChangeListener2;

public final class PasswordDialogLayout extends LinearLayout {
    /**
     * Read during construction, so it holds the padding from the XML and acts as the upper bound.
     */
    public final int basePaddingTop = getPaddingTop();
    // Lower bound for the vertical padding when the height is constrained
    public final int minPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
            getResources().getDisplayMetrics()));
    public NestedScrollView scrollView;
    public View inputLayout;
    public TextView editText;
    public View actionsView;

    public PasswordDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all four ids, because onMeasure uses the action row and the
        // field directly.
        scrollView = findViewById(R.id.password_scroll);
        inputLayout = findViewById(R.id.password_inputlayout);
        editText = findViewById(R.id.password_edittext);
        actionsView = findViewById(R.id.password_actions);
        scrollView.addOnLayoutChangeListener(new LayoutChangeListener2((byte) 14, this));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int basePad = basePaddingTop;
        // With an UNSPECIFIED height there is no limit, so the original padding is kept.
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            int actionsH = actionsView.getMeasuredHeight() +
                    ((LayoutParams) actionsView.getLayoutParams()).topMargin;
            // Field height plus two extra lines
            int editMinH = editText.getMeasuredHeight() + (editText.getLineHeight() * 2);
            // Split the remaining height into top and bottom padding, kept between
            // minPadding and the original top padding
            int centered = Math.min(basePad,
                    (MeasureSpec.getSize(heightMeasureSpec) - editMinH - actionsH) / 2);
            // Example: base 48px, minPadding 18px at density 3, a field of 150px with 50px lines
            // (250px) and actions of 140px. A height of 600px gives (600-250-140)/2 = 105, capped
            // to 48. A height of 400px gives 5, which is raised to 18.
            basePad = Math.max(minPadding, centered);
        }
        // Only a real change triggers setPadding and the second measure, which avoids repeated
        // layout requests on every pass.
        if (getPaddingTop() != basePad || getPaddingBottom() != basePad) {
            setPadding(getPaddingLeft(), basePad, getPaddingRight(), basePad);
            // Measures again so the children are sized with the new padding.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
