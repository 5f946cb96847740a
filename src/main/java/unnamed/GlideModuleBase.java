/*
 * Base module whose registerComponents hook leaves the Glide registry untouched.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

public abstract class GlideModuleBase {
    public void registerComponents(Context context, Glide glide, com.bumptech.glide.Registry registry) {
    }
}
