package unnamed;

import android.content.Context;

import java.io.File;

import net.telrario.officereader.services.RememberService;

// Off the main thread, drops the reading records kept for a document that no longer exists.
public final class PaperDbCleanupRunnable implements Runnable {
    public final Context appContext;
    public final String filePath;
    public final byte kind;

    public PaperDbCleanupRunnable(Context appContext, String filePath, byte kind) {
        this.appContext = appContext;
        this.filePath = filePath;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (!new File(filePath).exists()) new RememberService(appContext).markDocumentDeleted(filePath);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }
}
