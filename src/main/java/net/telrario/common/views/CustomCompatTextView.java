/*
 * Subclasses the com.ralderen text view without adding behaviour, so layouts can inflate it under
 * this package. Each constructor passes its arguments unchanged to the matching super constructor.
 */
package net.telrario.common.views;

import android.content.Context;
import android.util.AttributeSet;

/** The same text view under the package some layouts name. */
public class CustomCompatTextView extends com.ralderen.views.CustomCompatTextView {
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
