/* Told once when emoji metadata has loaded or failed to load. */
package unnamed;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

public abstract class LoadCallback extends EmojiCompat.MetadataRepoLoaderCallback {
    public abstract void onLoaded(MetadataRepo metadata);

    public abstract void onFailed(Throwable throwable);
}
