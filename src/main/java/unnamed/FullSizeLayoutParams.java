// Layout params of the comic pages and spreads and the grid items: RecyclerView's item layout params.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class FullSizeLayoutParams extends RecyclerView.LayoutParams {
    public FullSizeLayoutParams(int width, int height) {
        super(width, height);
    }

    public FullSizeLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullSizeLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public FullSizeLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
