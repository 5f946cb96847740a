/*
 * Runs on a background thread and sends the viewer a result that stays null when reading throws or
 * the path leads nowhere, so a failed load is still posted. An interrupted thread posts nothing.
 * The request pairs the activity with the generation given at construction, and both go to
 * ReaderDispatchTask with the result.
 */
package unnamed;

import java.io.File;

import net.telrario.officereader.ui.activities.ReaderDispatchTask;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.utils.MsgAttachmentNavigator;
import net.telrario.officereader.utils.MsgInlineImageResolver;

// Reads the .msg file off the main thread, steps into the attached message that path names,
// prepares its body and hands the result to the viewer (ReaderDispatchTask kind 1).
public final class LoadMessageTask implements Runnable {
    public final MessageLoadRequest request;
    public final String filePath;
    public final int[] path;
    /**
     * Taken from the activity at construction; the final post goes through this handler.
     */
    public final android.os.Handler handler;

    public LoadMessageTask(ViewEmailMsgActivity activity, String filePath, int generation, int[] path) {
        this.request = new MessageLoadRequest(activity, generation);
        this.filePath = filePath;
        this.path = path;
        this.handler = activity.uiHandler;
    }

    @Override
    public void run() {
        MessageLoadResult result = null;
        try {
            // A null from resolve leaves result null, and no inline images are prepared.
            MessageContainer message = MsgAttachmentNavigator.resolve(MessageContainer.read(new File(filePath)), path);
            if (message != null) {
                result = new MessageLoadResult(message, MsgInlineImageResolver.prepare(message));
            }
        } catch (Exception failure) {
            // An interrupted thread gives up here without logging or posting; any other failure is
            // logged as a warning and the null result is still posted.
            if (Thread.currentThread().isInterrupted()) return;
            Logger2.warn("Outlook message could not be read: " + failure);
        }
        // Checked again after a successful read, so a load interrupted while reading or preparing
        // posts nothing.
        if (Thread.currentThread().isInterrupted()) return;
        handler.post(new ReaderDispatchTask(request, result, (byte) 1));
    }
}
