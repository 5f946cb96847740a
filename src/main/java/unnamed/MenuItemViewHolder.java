/* Holds one popup-menu row of MenuItemAdapter: the row view, its title and its icon. */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class MenuItemViewHolder {
    public final View itemView;
    public final TextView title;
    public final ImageView icon;

    public MenuItemViewHolder(View itemView) {
        this.itemView = itemView;
        this.title = itemView.findViewById(android.R.id.title);
        this.icon = itemView.findViewById(android.R.id.icon);
    }
}
