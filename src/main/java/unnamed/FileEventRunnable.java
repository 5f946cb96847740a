/*
 * Delivers one file event to every listener of the dispatcher, with kind choosing the event. Kind
 * 0 reports a rename from path to detail. Any other kind first deletes the stored item details for
 * path and then reports reading progress.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import net.telrario.officereader.events.FileEventDispatcher;
import net.telrario.officereader.ui.adapters.details.ItemDetails;

public final class FileEventRunnable implements Runnable {
   public final byte kind;
   public final FileEventDispatcher dispatcher;
   public final String path;
   public final String detail;

   public FileEventRunnable(FileEventDispatcher dispatcher, String path, String detail, byte kind) {
      this.kind = kind;
      this.dispatcher = dispatcher;
      this.path = path;
      this.detail = detail;
   }

   @Override
   public final void run() {
      byte kind = this.kind;
      String detail = this.detail;
      String path = this.path;
      FileEventDispatcher dispatcher = this.dispatcher;
      switch(kind) {
         case 0:
            // Iterating the copy-on-write set walks a snapshot, so listeners added or removed
            // during delivery neither affect this loop nor raise a concurrent modification error.
            Iterator<FileEventDispatcher.Listener> renameListeners = dispatcher.listeners.iterator();

            while(renameListeners.hasNext()) {
               FileEventDispatcher.Listener listener = renameListeners.next();

               try {
                  listener.onFileRenamed(path, detail);
               } catch (RuntimeException e) {
                  ErrorLogger.log(e);
               }
            }
            return;
         default:
            ItemDetails.delete(path);
            Iterator<FileEventDispatcher.Listener> progressListeners = dispatcher.listeners.iterator();

            while(progressListeners.hasNext()) {
               FileEventDispatcher.Listener listener = progressListeners.next();

               try {
                  listener.onReadingProgressChanged(path, detail);
               } catch (RuntimeException e) {
                  ErrorLogger.log(e);
               }
            }
      }
   }
}
