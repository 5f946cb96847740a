/*
 * Hands an input object to a MediaExtractor or a MediaMetadataRetriever; only the extractor method
 * declares IOException.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public interface MediaCallback {
   void applyToExtractor(MediaExtractor extractor, Object inputStream) throws IOException;

   void applyToRetriever(MediaMetadataRetriever retriever, Object inputStream);
}
