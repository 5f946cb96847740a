/*
 * A singleton ViewTransformer that hands back the same Glide Resource it receives, ignoring the
 * context, width and height.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransform implements ViewTransformer {

    public static final IdentityTransform INSTANCE;

    // The identity transform contributes nothing to the digest.
    @Override
    public final void updateDigest(MessageDigest crypto) {

    }

    @Override
    public final Resource transform(Context ctx, Resource resource, int width, int height) {
        // No new resource is made, so the caller gets back the very object it passed in.
        return resource;
    }

    static {
        INSTANCE = new IdentityTransform();
    }
}
