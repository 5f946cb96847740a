/*
 * Base Glide module that reports manifest parsing as enabled and leaves the GlideBuilder
 * untouched; subclasses may override either.
 */
package unnamed;

import android.content.Context;

public abstract class GlideAppModule extends ComponentRegistrar2
{
    public boolean isManifestParsingEnabled() {
        return true;
    }
    
    public void applyOptions(final Context context, final com.bumptech.glide.GlideBuilder componentRegistry) {
    }
}
