/*
 * A mutable record with no methods: item type, start and end positions, two views, layout, draw
 * and anchor info, status flags and a saved Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public final class ViewHolderState {
    public int itemType;
    public int startPosition;
    public byte flags;
    public int endPosition;
    public AdapterHolder adapterHolder;
    public View primaryView;
    public View secondaryView;
    public LayoutInfo layoutInfo;
    public DrawInfo drawInfo;
    public AnchorContext anchor;
    public boolean pinned;
    public boolean dirty;
    public boolean invalid;
    public boolean removed;
    public boolean updated;
    public Bundle savedState;
}
