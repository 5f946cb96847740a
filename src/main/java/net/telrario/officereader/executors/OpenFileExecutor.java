/*
 * Opens a file in the app's viewer. It first tries a preview host found from the context, and
 * otherwise asks ViewerActivityUtils for a viewer intent asynchronously, with an
 * OpenResultConsumer receiving the result. When byte content is supplied, the bytes are first
 * exported into the cache directory, and the exported file's canonical path replaces filePath.
 * inFullScreen skips the preview host, and cancel stops a type probe that is still running.
 */
package net.telrario.officereader.executors;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.FileTypeProbe;
import net.telrario.officereader.ui.adapters.details.ItemDetails;
import net.telrario.officereader.ui.tablet.DocumentPreviewHost;
import net.telrario.officereader.utils.MsgAttachmentStore;
import net.telrario.officereader.utils.ViewerActivityUtils;

import unnamed.InputGuards;
import unnamed.ToastHelper;

public class OpenFileExecutor extends AbsExecutor {

    public boolean fullScreen;

    public final String mimeType;
    /**
     * When non-null, execute writes these bytes to the cache directory instead of opening filePath
     * directly.
     */
    public final byte[] content;

    /**
     * Holds the running viewer lookup so that cancel can stop it.
     */
    public FileTypeProbe fileTypeProbe;
    public boolean cancelled;

    public OpenFileExecutor(Context context, String filePath, String mimeType, byte[] content) {
        this.context = context;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.content = content;
    }

    public static OpenFileExecutor newInstance(Context context, String filePath) {
        return new OpenFileExecutor(context, filePath, null, null);
    }

    public static OpenFileExecutor newInstance(Context context, String filePath, String mimeType) {
        return new OpenFileExecutor(context, filePath, mimeType, null);
    }

    public static OpenFileExecutor newInstance(Context context, String filePath, String mimeType, byte[] content) {
        return new OpenFileExecutor(context, filePath, mimeType, content);
    }

    /**
     * Sets the flag before cancelling the probe, then drops the reference so a second cancel does
     * not cancel the same probe again.
     */
    public void cancel() {
        this.cancelled = true;
        if (fileTypeProbe != null) {
            fileTypeProbe.cancel();
        }
        fileTypeProbe = null;
    }

    public static File getTemporaryDirectory(Context context) {
        File result;
        // Throws NullPointerException for a null context. execute calls it only after checking
        // that the context is non-null.
        result = context.getCacheDir();
        return result;
    }

    public void execute() {
        DocumentPreviewHost viewerHost = null;

        if (this.content != null) {
            // Export the in-memory content to the cache directory and open the exported file
            String canonicalPath;
            if (this.context != null) {
                try {
                    // Any exception during the export or getCanonicalPath ends the open with an
                    // error toast.
                    canonicalPath = MsgAttachmentStore.export(getTemporaryDirectory(this.context), this.filePath,
                            this.content).getCanonicalPath();
                } catch (Exception e) {
                    canonicalPath = null;
                }
            } else {
                canonicalPath = null;
            }

            if (canonicalPath == null) {
                ToastHelper.showError(this.context, R.string.err_msg_open_failed);
                return;
            }

            // From here on, including any later call of execute, the exported path is used in
            // place of the original one.
            this.filePath = canonicalPath;
        }

      // A null context, or a path that InputGuards reports as unsupported, ends execute without
      // any message.
      if(this.context != null && !InputGuards.isUnsupported(this.filePath)) {
         if (!this.fullScreen) {
            viewerHost = DocumentPreviewHost.find(this.context);
         }

         if (viewerHost != null) {
            // A pending viewer request is cancelled only when a preview host exists, before the
            // preview is shown.
            ViewerActivityUtils.cancelPendingViewerRequest(this.context);
            boolean opened = viewerHost.showDocumentPreview(this.filePath, this.mimeType);

            // A preview that reports failure falls through to the full viewer lookup below.
            if (opened) {
               return;
            }
         }

            // Removes the ItemDetails entry for the path before the viewer lookup starts.
            ItemDetails.delete(this.filePath);
            fileTypeProbe = ViewerActivityUtils.getViewerIntentAsync(this.context, this.filePath, new OpenResultConsumer(this,
                    (byte) 0));
         }
      }

   /**
    * Returns this so the call can be chained before execute.
    */
   public OpenFileExecutor inFullScreen() {
      this.fullScreen = true;
      return this;
   }
}
