/*
 * LinearLayout layout parameters with no fields or behaviour of their own; each of the four
 * constructors passes its arguments straight to the matching LinearLayout.LayoutParams
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExtendedLayoutParams extends LinearLayout.LayoutParams {

    public ExtendedLayoutParams(int width, int height) {
        super(width, height);
    }

    public ExtendedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    /**
     * This overload keeps the source's margins, as the superclass copy constructor does.
     */
    public ExtendedLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
