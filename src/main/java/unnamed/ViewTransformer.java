/*
 * Turns a Glide Resource into another for a context, width and height.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;

import android.content.Context;

public interface ViewTransformer extends RequestKey
{
	Resource transform(Context context, Resource resource, int width, int height);
}
