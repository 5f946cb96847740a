/*
 * Each share gets its own instance, filled through the constructor and holding no state between
 * runs. run catches any exception from resolving the file or building the chooser and logs it, so
 * a failure still reaches settle, once, with a null intent. The owner stays a weak reference all
 * the way to deliver; only the application context is held strongly here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import net.telrario.officereader.executors.ShareFileResolver;
import net.telrario.officereader.executors.ShareItemExecutor;

// Worker side of a share: resolves the file into a shareable URI, builds the chooser, and hands it
// back to the main thread, where ShareItemExecutor.deliver starts it (or shows an error for null).
public final class ShareRunnable implements Runnable {
    public final WeakReference<Context> owner;
    public final Context appContext;
    public final String filePath;
    public final String sourceUri;
    public final String sourceMime;
    public final String sourceName;
    public final String targetPackage;
    public final ExecutorSink settle;
    public final byte kind;

    public ShareRunnable(WeakReference<Context> owner, Context appContext, String filePath, String sourceUri,
                         String sourceMime, String sourceName, String targetPackage, ExecutorSink settle, byte kind) {
        this.owner = owner;
        this.appContext = appContext;
        this.filePath = filePath;
        this.sourceUri = sourceUri;
        this.sourceMime = sourceMime;
        this.sourceName = sourceName;
        this.targetPackage = targetPackage;
        this.settle = settle;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Stays null when resolve returns null or any step throws, so deliver gets null for both
        // cases.
        Intent chooser = null;
        try {
            ShareFileResolver.SharedFile shared = ShareFileResolver.resolve(appContext, filePath, sourceUri, sourceMime, sourceName);
            // createChooser runs only for a file that resolved.
            if (shared != null) chooser = ShareFileResolver.createChooser(appContext, shared, targetPackage);
        } catch (Exception e) {
            AppLogger.warn("Share failed", e);
        }
        // The lambda needs an effectively final copy, since chooser is reassigned above.
        final Intent result = chooser;
        // settle decides where the delivery runs; this is the only call that hands the result
        // back.
        settle.execute(() -> ShareItemExecutor.deliver(owner, result));
    }
}
