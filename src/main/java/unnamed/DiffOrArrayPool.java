/*
 * One name for two things: the result of a list diff, dispatched to an adapter as item
 * notifications (DiffUtil.DiffResult), and a pool of reusable byte arrays for image decoding
 * (Glide's ArrayPool).
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class DiffOrArrayPool {
    public final DiffUtil.DiffResult diff;
    public final ArrayPool arrayPool;

    public DiffOrArrayPool(DiffUtil.DiffResult diff) {
        this.diff = diff;
        this.arrayPool = null;
    }

    public DiffOrArrayPool(ArrayPool arrayPool) {
        this.diff = null;
        this.arrayPool = arrayPool;
    }

    public final void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
        diff.dispatchUpdatesTo(adapter);
    }

    public final Object get(int size, Class arrayClass) {
        return arrayPool.get(size, arrayClass);
    }

    public final void put(Object array) {
        arrayPool.put(array);
    }
}
