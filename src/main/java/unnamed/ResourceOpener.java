/*
 * Opens content URIs for reading and records each opened descriptor and stream in a set guarded by
 * that set's own lock. Before opening, it checks the cancelled flag and thread interruption. track
 * refuses new resources after cancellation, closing them and raising an error instead. open
 * releases the descriptor if its stream cannot be created.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashSet;

public final class ResourceOpener {

   public final LinkedHashSet resources = new LinkedHashSet();
   public final CancellationSignal cancellationSignal = new CancellationSignal();
   public volatile boolean cancelled;


   /**
    * Both IOException and RuntimeException are swallowed, so a null argument's
    * NullPointerException is swallowed too.
    */
   public static void closeQuietly(Closeable closeable) {
      try {
         closeable.close();
      } catch (RuntimeException | IOException e) {
      }

   }

   public final AssetInputStream open(ContentResolver resolver, Uri uri) throws IOException {
      this.checkCancelled();
      // The shared CancellationSignal lets the ContentResolver abort the open; a null descriptor
      // is returned to the caller as null.
      AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r", this.cancellationSignal);
      if(descriptor == null) {
         return null;
      }

      this.track(descriptor);

      try {
         FileInputStream stream = descriptor.createInputStream();
         this.track(stream);
         return new AssetInputStream(this, stream, stream, descriptor);
      } catch (IOException | RuntimeException e) {
         // If the stream cannot be created, the descriptor is removed from the set and closed
         // before the exception is rethrown.
         this.untrack(descriptor);
         closeQuietly(descriptor);
         throw e;
      }
   }

   public final void checkCancelled() {
      if(!this.cancelled && !Thread.currentThread().isInterrupted()) {
         return;
      }

      ExceptionHelper.raise("HTML resource lookup cancelled");
   }

   public final void track(Closeable closeable) {
      synchronized(this.resources) {
         // The cancelled check and the add share the set's lock; a resource arriving after
         // cancellation is closed outside the lock and an error is raised.
         if(!this.cancelled) {
            this.resources.add(closeable);
            return;
         }
      }

      closeQuietly(closeable);
      ExceptionHelper.raise("HTML resource lookup cancelled");
   }

   public final void untrack(Closeable closeable) {
      synchronized(this.resources) {
         this.resources.remove(closeable);
      }
   }
}
