/*
 * A Runnable that deletes one file, with the action byte fixed at construction picking the method.
 * Most actions use Files.deleteIfExists and swallow IO and security errors, so a missing or locked
 * file is quietly left in place. Actions 2 and 8 use File.delete and ignore its boolean result,
 * action 5 goes through PictureManager, and action 7 goes through FileDeleter.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.telrario.office.common.picture.PictureManager;

public final class FileDeleteTask implements Runnable {
   public final byte action;
   public final File file;

   public FileDeleteTask(File file, byte action) {
      this.action = action;
      this.file = file;
   }

   @Override
   public final void run() {
      byte action = this.action;
      File file = this.file;
      switch(action) {
         case 0:
            try {
               // The file must be non-null here: toPath on null throws NullPointerException, which
               // these catch blocks do not take.
               Files.deleteIfExists(file.toPath());
            } catch (IOException | SecurityException e) {
            }
            return;
         case 1:
            try {
               Files.deleteIfExists(file.toPath());
            } catch (IOException | SecurityException e) {
            }
            return;
         case 2:
            // This is the only branch that checks for null, and a null file does nothing.
            if (file != null) {
               file.delete();
            }
            break;
         case 3:
            try {
               Files.deleteIfExists(file.toPath());
            } catch (IOException | SecurityException e) {
            }
            return;
         case 4:
            try {
               Files.deleteIfExists(file.toPath());
            } catch (IOException | SecurityException e) {
            }
            return;
         case 5:
            PictureManager.deletePictureFile(file);
            break;
         case 6:
            try {
               Files.deleteIfExists(file.toPath());
            } catch (IOException | SecurityException e) {
            }
            return;
         case 7:
            // A cache folder: removed with everything in it.
            FileDeleter.delete(file);
            break;
         case 8:
            file.delete();
            break;
         // Any action above 8 or below 0 lands here.
         default:
            try {
               Files.deleteIfExists(file.toPath());
            } catch (IOException | SecurityException e) {
            }
            return;
      }
   }
}
