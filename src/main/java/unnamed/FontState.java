// A text view's font lookup state: the requested style, the resolved typeface, and whether the lookup has ended.
package unnamed;

import android.graphics.Typeface;

public final class FontState {
    public int style;
    public Typeface typeface;
    public boolean fontResolved;
}
