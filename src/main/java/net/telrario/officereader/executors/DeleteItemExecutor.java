/*
 * Chooses a confirmation dialog by the item's runtime type. A document item gets the delete-file
 * dialog, a recent item the remove-recent dialog, and a favorite item the remove-favorite dialog.
 * Each dialog receives a display name, a path, a size and a listener built from the path, this
 * executor, the item and the context. Any other item type, a null context or a null item shows
 * nothing.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.model.AbsItem;
import net.telrario.officereader.model.DocItem;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.StarItem;
import net.telrario.officereader.ui.DeleteFileDialog;
import net.telrario.officereader.ui.RemoveFavoriteDialog;
import net.telrario.officereader.ui.RemoveRecentDialog;
import net.telrario.officereader.ui.listeners.OnUpdateCallback;
import net.telrario.officereader.ui.selection.SelectedFile;

import unnamed.FavoriteRemovalListener;
import unnamed.StringUtils2;
import unnamed.ZipProgressListener;

public final class DeleteItemExecutor extends AbsExecutor {

   public final AbsItem item;
   public final OnUpdateCallback callback;
   
   public DeleteItemExecutor(Context context, AbsItem item, OnUpdateCallback callback) {
      this.item = item;
      this.callback = callback;
      this.context = context;
   }

   public void execute() {
      if (this.context != null && this.item != null) {
         if (this.item instanceof DocItem) {
            // Document items take their name from fileName, their path from data, and their size
            // from getSize.
            DocItem docItem = (DocItem)this.item;
            String fileName = docItem.fileName;
            String filePath = docItem.data;
            DeleteFileDialog.showAsync(this.context, fileName, filePath, docItem.getSize(), new ZipProgressListener(filePath, this.context, this, docItem));
         } else if (this.item instanceof RecentItem) {
            RecentItem recentItem = (RecentItem)this.item;
            String filePath = recentItem.fileFullPath;
            String fileName = recentItem.fileName;
            // A null or blank name falls back to the last path segment. For example,
            // "/sdcard/docs/report.pdf" becomes "report.pdf", and the name stays null when the
            // path is also null.
            if (fileName == null || StringUtils2.isBlank(fileName)) {
               fileName = filePath != null ? (new File(filePath)).getName() : null;
            }

            SelectedFile selectedFile = SelectedFile.from(recentItem);
            // -1 is passed as the size when SelectedFile.from yields nothing for the item.
            long fileSizeBytes = selectedFile != null ? selectedFile.getSizeBytes() : -1L;

            RemoveRecentDialog.show(this.context, fileName, filePath, fileSizeBytes, new ZipProgressListener(filePath, this, recentItem, this.context));
         } else if (this.item instanceof StarItem) {
            StarItem starItem = (StarItem)this.item;
            String filePath = starItem.fileFullPath;
            String fileName = starItem.fileName;
            // Uses the same name fallback as for recent items.
            if (fileName == null || StringUtils2.isBlank(fileName)) {
               fileName = filePath != null ? (new File(filePath)).getName() : null;
            }

            SelectedFile selectedFile = SelectedFile.from(starItem);
            long fileSizeBytes = selectedFile != null ? selectedFile.getSizeBytes() : -1L;

            // Only favorites get a directory flag, and it is passed to both the dialog and the
            // listener.
            boolean directory = false;

            if (filePath != null) {
               // A SecurityException thrown by isDirectory is swallowed and leaves the flag false.
               try {
                  if (!StringUtils2.isBlank(filePath) && new File(filePath).isDirectory()) {
                     directory = true;
                  }
               } catch (SecurityException e) {
               }
            }

            RemoveFavoriteDialog.show(this.context, fileName, filePath, fileSizeBytes, directory, new FavoriteRemovalListener(filePath, this, starItem, directory, this.context));
         }

      }
   }

   /**
    * Lets listeners and callers read back the item this executor was built for.
    */
   public final AbsItem getItem() {
      return this.item;
   }
}
