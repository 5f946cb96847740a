/* Item decoration whose subclasses give each item's offsets from its view alone. */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemOffsetsDecoration extends RecyclerView.ItemDecoration {
    public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        getItemOffsets(outRect, view, parent);
    }
}
