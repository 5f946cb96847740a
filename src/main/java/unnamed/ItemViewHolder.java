/* Holds one row of ListItemAdapter: its text. */
package unnamed;

import android.view.View;
import android.widget.TextView;

public final class ItemViewHolder {
    public final TextView text;

    public ItemViewHolder(View itemView) {
        this.text = itemView.findViewById(android.R.id.text1);
    }
}
