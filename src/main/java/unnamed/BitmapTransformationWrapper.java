/*
 * Runs a wrapped bitmap transformation on the current frame of a BitmapFrameLoader and stores the
 * result back into that loader. The caller gets back the same resource it passed in. The frame
 * bitmap is handed to the inner transformation inside a PooledBitmapRef backed by a bitmap pool.
 * Equality, hashing and the digest all delegate to the wrapped transformation, so two wrappers
 * around equal transformations count as the same.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;

public final class BitmapTransformationWrapper implements Transformation {
    
    public final Transformation transformation;
    
    public BitmapTransformationWrapper(Transformation transformation) {
        this.transformation = transformation;
    }
    
    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        // The resource must hold a ResourceHolder whose state.loader is a BitmapFrameLoader;
        // anything else fails with ClassCastException at these casts.
        ResourceHolder holder = (ResourceHolder) resource.get();
        
        BitmapPool2 bitmapPool = com.bumptech.glide.a.a(context).b;
        BitmapFrameLoader bitmapFrameLoader = (BitmapFrameLoader) holder.state.loader;
        PooledBitmapRef pooledBitmapRef = new PooledBitmapRef(bitmapPool, bitmapFrameLoader.bitmap);
        
        Resource newimage = transformation.transform(context, pooledBitmapRef, outWidth, outHeight);
        // The inner transformation may return the very ref it was given, and then that ref is
        // still in use as the result, so it is released only when a different resource came back.
        if (pooledBitmapRef != newimage) {
            pooledBitmapRef.release();
        }
        
        Bitmap transformedBitmap = (Bitmap) newimage.get();
        
        // The loader keeps the transformation together with its output bitmap.
        bitmapFrameLoader.updateBitmap(transformation, transformedBitmap);
        return resource;
    }
    
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        this.transformation.updateDigest(messageDigest);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapTransformationWrapper) {
            BitmapTransformationWrapper d = (BitmapTransformationWrapper) o;
            return this.transformation.equals(d.transformation);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return this.transformation.hashCode();
    }
}
