/*
 * Callable that detects a file's type from its path. Archives go to FormatSniffer.resolveFormatWithOptions with
 * the path passed twice; anything else goes to ContentTypeDetector.appendDetectedExtension. Kind 0
 * always passes false as detectType's flag, while other kinds pass
 * DocumentZipDirectoryReadException.supportsFileName(path). An IOException propagates to whoever
 * runs the callable.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.Callable;

import net.telrario.office.util.DocumentZipDirectoryReadException;
import net.telrario.officereader.tasks.FileTypeProbe;

public final class FileTypeCallable implements Callable {
   public final byte kind;
   public final String path;

   public FileTypeCallable(String path, byte kind) {
      this.kind = kind;
      this.path = path;
   }

   @Override
   public final Object call() throws IOException {
      byte kind = this.kind;
      String path = this.path;
      switch(kind) {
      case 0:
         // Reading the field makes sure FileTypeProbe is initialized
         Handler handler = FileTypeProbe.mainHandler;
         return FormatSniffer.isOfficeExtension(path) ? FormatSniffer.resolveFormatWithOptions(path, path, false) : ContentTypeDetector.appendDetectedExtension(path);
      default:
         Handler probeHandler = FileTypeProbe.mainHandler;
         return FormatSniffer.isOfficeExtension(path)
            ? FormatSniffer.resolveFormatWithOptions(path, path, DocumentZipDirectoryReadException.supportsFileName(path))
            : ContentTypeDetector.appendDetectedExtension(path);
      }
   }
}
