/*
 * Adapts decoding for three input kinds selected by the kind byte. Kind 0 delegates to a wrapped
 * Decoder and wraps its non-null Resource, together with Resources, in a PooledBitmapRef. Kind 1
 * accepts only android.resource URIs, decodes the drawable and converts it to a bitmap reference
 * using a BitmapPool2. Any other kind accepts every InputStream and decodes it with a
 * BitmapDecoder. The roles of decoder and support change with kind, so the objects passed to the
 * constructor must match it.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;

public final class ResourceLoader implements ResourceDecoder {
    // Selects which decoding path handles() and decode() take.
    public final byte kind;
    public final Object decoder;
    public final Object support;

    /**
     * Fixes kind 0, where support holds the Resources and decoder holds the wrapped Decoder.
     */
    public ResourceLoader(Resources resources, ResourceDecoder wrapped) {
        this.kind = (byte) 0;
        this.support = resources;
        this.decoder = wrapped;
    }

    @Override
    public final boolean handles(Object source, Options options) throws IOException {
        switch (this.kind) {
            case 0:
                return ((ResourceDecoder) this.decoder).handles(source, options);
            case 1:
                return "android.resource".equals(((Uri) source).getScheme());
            default:
                // Accepts any stream without reading from it; the cast still throws
                // ClassCastException for a non-stream.
                InputStream stream = (InputStream) source;
                return true;
        }
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        byte b = this.kind;
        Resource result = null;
        switch (b) {
            case 0:
                Resource wrappedResource = ((ResourceDecoder) this.decoder).decode(source, width, height, options);
                Resources resources = (Resources) this.support;
                if (wrappedResource != null) {
                    return LazyBitmapDrawableResource.obtain(resources, wrappedResource);
                }
                // A null from the wrapped decoder is passed on as null rather than as an empty
                // wrapper.
                return null;
            case 1:
                Uri uri = (Uri) source;
                ResourceDrawableDecoder uriDecoder = (ResourceDrawableDecoder) this.decoder;
                Resource drawableResource = uriDecoder.decode(uri, width, height, options);
                if (drawableResource != null) {
                    Drawable drawable = (Drawable) drawableResource.get();
                    BitmapPool bitmapPool2 = (BitmapPool) this.support;
                    result = DrawableConverter.convert(bitmapPool2, drawable, width, height);
                }
                // Stays null when the URI yields no drawable resource; otherwise the converter's
                // result, sized by width and height, is returned.
                return result;
            default:
                // Stream decoding hands on to Glide's own stream decoder (the copied body is in ResourceLoaderDeadKinds).
                return new StreamBitmapDecoder((Downsampler) this.decoder, (ArrayPool) this.support).decode((InputStream) source, width, height, options);
        }
    }

    /**
     * General constructor; for kind 1, decoder is the UriDrawableDecoder and support the
     * BitmapPool2, and for other non-zero kinds decoder is the BitmapDecoder and support the
     * BufferPool used to wrap streams.
     */
    public ResourceLoader(Object decoder, Object support, byte kind) {
        this.kind = kind;
        this.decoder = decoder;
        this.support = support;
    }
}
