/*
 * Hands the result of zipping the selected files for sharing back on the result executor: the
 * zip file and chooser intent (both null on failure) and the result code (0 done, 1 a file could
 * not be read, 2 over the size limit, 3 other failure).
 */
package unnamed;

import android.content.Intent;

import java.io.File;

public final class DeliverShareTask implements Runnable {
    public final byte kind;
    public final Object task;
    public final File file;
    public final Intent intent;
    public final int result;

    public DeliverShareTask(Object task, File file, Intent intent, int result, byte kind) {
        this.kind = kind;
        this.task = task;
        this.file = file;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public final void run() {
        ((CompletionListener) task).onComplete(file, intent, result);
    }
}
