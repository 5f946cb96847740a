/*
 * Contract for pointing a media reader at a source of unspecified type, with one method for
 * MediaExtractor, which may throw IOException, and one for MediaMetadataRetriever.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public interface MediaMetadataReader {
    void extractFrom(MediaExtractor mediaExtractor, Object source) throws IOException;

    void retrieveFrom(MediaMetadataRetriever mediaMetadataRetriever, Object source);
}
