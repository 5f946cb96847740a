/*
 * Mutable holder for two view groups, an x/y offset and two flags.
 */
package unnamed;

import android.view.ViewGroup;

public final class LayoutState {

    public ViewGroup parentView;
    public ViewGroup contentView;

    public int offsetX, offsetY;

    public boolean animating, expanded;
}
