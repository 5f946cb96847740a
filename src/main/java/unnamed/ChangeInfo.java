/* A pending item change (or move) animation: the old and new holders and the positions to animate between. */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ChangeInfo {
    public RecyclerView.ViewHolder oldHolder;
    public RecyclerView.ViewHolder newHolder;
    public RecyclerView.ViewHolder holder;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
}
