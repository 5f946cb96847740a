/* Background task: writes one attachment's bytes into the cache and hands the file path (null on failure) to a callback on the UI thread. */
package unnamed;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

public final class AttachmentExtractor implements Runnable {
    public final Activity activity;
    public final File cacheDir;
    public final String name;
    public final byte[] content;
    public final Consumer<String> callback;

    public AttachmentExtractor(Activity activity, File cacheDir, String name, byte[] content, Consumer<String> callback) {
        this.activity = activity;
        this.cacheDir = cacheDir;
        this.name = name;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        String path = null;
        if (content != null) {
            File dir = new File(cacheDir, "msg-attachments");
            // Only the last path segment of the name is kept, so a crafted name cannot leave dir.
            File file = new File(dir, new File(name).getName());
            try {
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content);
                }
                path = file.getAbsolutePath();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        final String result = path;
        activity.runOnUiThread(() -> callback.accept(result));
    }
}
