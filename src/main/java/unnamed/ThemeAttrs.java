/*
 * Holds one shared constant array of attribute resource ids. Only the reference is final, so every
 * reader sees the same elements.
 */
package unnamed;

import net.telrario.officereader.R;

public abstract class ThemeAttrs {

    // Styleable attribute ids.
    public static final int[] attrs = {
            16842948,
            16842987,
            16842993,
            R.attr.fastScrollEnabled,
            R.attr.fastScrollHorizontalThumbDrawable,
            R.attr.fastScrollHorizontalTrackDrawable,
            R.attr.fastScrollVerticalThumbDrawable,
            R.attr.fastScrollVerticalTrackDrawable,
            R.attr.layoutManager,
            R.attr.reverseLayout,
            R.attr.spanCount,
            R.attr.stackFromEnd
    };

}
