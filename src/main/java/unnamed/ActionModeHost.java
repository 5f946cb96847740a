/* Window host of a floating action mode bar: the bar and the frames used to keep it under the status bar. */
package unnamed;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;

public abstract class ActionModeHost {
    public ActionBarContextView actionModeView;
    public ViewGroup subDecor;
    public boolean overlayActionMode;
    public Rect insetsFrame;
    public Rect contentFrame;
}
