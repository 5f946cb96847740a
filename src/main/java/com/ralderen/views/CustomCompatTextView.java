package com.ralderen.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The text view of the lists, tabs and dialogs: AppCompat's TextView (tints, compat fonts). */
public class CustomCompatTextView extends AppCompatTextView {
    public CustomCompatTextView(Context context) {
        super(context);
    }

    public CustomCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
