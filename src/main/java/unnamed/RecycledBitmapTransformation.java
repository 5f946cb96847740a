/*
 * Applies a bitmap ViewTransformer to a resource whose holder contains a bitmap. transform wraps
 * that bitmap as a Glide resource backed by the app's BitmapStore, runs the wrapped transformer on
 * it, and stores the output back in the same holder. Equality, hashing and digest updates all pass
 * to the wrapped transformer, so wrappers around equal transformers act as one cache key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;

public final class RecycledBitmapTransformation implements ViewTransformer {
    public final ViewTransformer wrapped;

    public RecycledBitmapTransformation(ViewTransformer viewTransformer) {
        this.wrapped = viewTransformer;
    }

    @Override // unnamed.ViewTransformer
    public final ResourceHandle transform(Context context, ResourceHandle resource, int i, int i2) {
        Holder2 holder2 = (Holder2) resource.get();
        BitmapStore bitmapStore = com.bumptech.glide.a.a(context).b;
        Bitmap bitmap = ((Pool) holder2.state.loader).bitmap;
        GlideResourceWrapper glideRes = new GlideResourceWrapper(bitmapStore, bitmap);
        ViewTransformer viewTransformer = this.wrapped;
        ResourceHandle transform = viewTransformer.transform(context, glideRes, i, i2);
        // When the transformer returned a different resource, the wrapper around the original
        // bitmap is released. When it returned the wrapper itself, that wrapper is the result and
        // is kept.
        if (glideRes != transform) {
            glideRes.release();
        }
        Bitmap bitmap2 = (Bitmap) transform.get();
        ((Pool) holder2.state.loader).setTransformer(viewTransformer, bitmap2);
        // Returns the caller's own handle, whose holder now carries the transformed bitmap.
        return resource;
    }

    @Override // unnamed.ViewTransformer
    public final void updateDigest(MessageDigest digest) {
        this.wrapped.updateDigest(digest);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RecycledBitmapTransformation) {
            return this.wrapped.equals(((RecycledBitmapTransformation) obj).wrapped);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.wrapped.hashCode();
    }
}
