/*
 * Wraps one of two things. Type 0 is a bitmap together with the pool it goes back to. Type 1 is
 * another resource handle together with Resources, used to turn that handle's bitmap into a
 * BitmapDrawable. The type byte is set by whichever constructor is used, and every method branches
 * on it. Recycling either hands the bitmap to the pool or passes recycle on to the inner handle.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class GlideResourceWrapper implements ResourceHandle, Preparable {

    /**
     * 0 for the pool and bitmap constructor, 1 for the Resources and handle constructor. resource
     * and data hold different types in each case, and the casts below depend on this.
     */
    public final byte type;
    public final Object resource;
    public final Object data;

    public GlideResourceWrapper(BitmapCache pool,
                                Bitmap bitmap) {
        this.type = 0;
        Checks.checkNotNull(bitmap, "Bitmap must not be null");
        this.data = bitmap;
        Checks.checkNotNull(
                pool, "BitmapPool must not be null");
        this.resource = pool;
    }

    public GlideResourceWrapper(Resources resources,
                                ResourceHandle r) {
        this.type = 1;
        Checks.checkNotNull(resources, "Argument must not be null");
        this.data = resources;
        Checks.checkNotNull(r, "Argument must not be null");
        this.resource = r;
    }

    /**
     * Returns null for a null bitmap instead of letting the constructor's check fail.
     */
    public static GlideResourceWrapper obtain(BitmapCache pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new GlideResourceWrapper(pool, bitmap);
    }

    @Override
    public final void prepare() {
        Object obj;
        switch (this.type) {
            case 0:
                ((Bitmap) this.data).prepareToDraw();
                return;
            default:
                // For type 1, only an inner handle that is also Preparable is prepared. Any other
                // handle is skipped.
                obj = this.resource;
                if (obj instanceof Preparable) {
                    ((Preparable) obj).prepare();
                    return;
                }
                return;
        }
    }

    @Override
    public final void recycle() {
        switch (this.type) {
            case 0:
                BitmapCache pool = (BitmapCache) this.resource;
                Bitmap bitmap = (Bitmap) this.data;
                pool.put(bitmap);
                return;
            default:
                ((ResourceHandle) this.resource).recycle();
                return;
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (this.type) {
            case 0:
                return Bitmap.class;
            default:
                return BitmapDrawable.class;
        }
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return (Bitmap) this.data;
            default:
                // Each call wraps the inner handle's bitmap in a new drawable, so repeated calls
                // return distinct objects.
                return new BitmapDrawable((Resources) this.data, (Bitmap) ((ResourceHandle) this.resource).get());
        }
    }

    @Override
    public final int getSize() {
        switch (this.type) {
            case 0:
                return BitmapUtil.getByteSize((Bitmap) this.data);
            default:
                // Type 1 reports only the inner handle's size. The drawable wrapper adds nothing
                // to it.
                return ((ResourceHandle) this.resource).getSize();
        }
    }
}
