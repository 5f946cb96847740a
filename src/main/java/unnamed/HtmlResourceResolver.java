package unnamed;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Finds, off the main thread, where a local HTML page's resources come from, and hands a
 * SourceResolution to the callback on the main thread unless the load was cancelled. A page whose
 * folder can be read uses the files beside it. A page opened from another app, whose folder is not
 * readable, uses a folder tree the user granted earlier that holds a file of the page's name; a
 * granted tree without it is a folder mismatch.
 */
public final class HtmlResourceResolver {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Cancellable resolve(Context context, File file, Uri uri, Consumer callback) {
        Cancellable task = new Cancellable();
        EXECUTOR.execute(() -> {
            SourceResolution resolution = find(context, file, uri);
            task.result = resolution;
            MAIN.post(() -> {
                if (!task.token.isCancelled()) {
                    callback.accept(resolution);
                }
            });
        });
        return task;
    }

    private static SourceResolution find(Context context, File file, Uri uri) {
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null && folder.canRead() || uri == null || !"content".equals(uri.getScheme())) {
            return new SourceResolution(null, false);
        }
        DocumentSource granted = findInTrees(context, file.getName());
        if (granted != null) {
            return new SourceResolution(granted, false);
        }
        boolean treeGranted = false;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            treeGranted |= permission.isReadPermission() && DocumentsContract.isTreeUri(permission.getUri());
        }
        return new SourceResolution(null, treeGranted);
    }

    /** The resources of a granted folder tree that holds a file named like the page, or null. */
    public static DocumentSource findInTrees(Context context, String name) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = permission.getUri();
            if (!permission.isReadPermission() || !DocumentsContract.isTreeUri(tree)) {
                continue;
            }
            Uri page = DocumentsContract.buildDocumentUriUsingTree(tree,
                    DocumentsContract.getTreeDocumentId(tree) + "/" + name);
            try (InputStream probe = context.getContentResolver().openInputStream(page)) {
                if (probe != null) {
                    return new TreeSource(context, tree);
                }
            } catch (IOException | SecurityException | IllegalArgumentException ignored) {
                // Not in this tree.
            }
        }
        return null;
    }

    /** Resources read by relative path from a granted folder tree. */
    private static final class TreeSource implements DocumentSource {
        private final Context context;
        private final Uri tree;

        TreeSource(Context context, Uri tree) {
            this.context = context;
            this.tree = tree;
        }

        @Override
        public InputStream open(String path) throws IOException {
            if (path == null || path.contains("..")) {
                throw new FileNotFoundException(path);
            }
            Uri document = DocumentsContract.buildDocumentUriUsingTree(tree,
                    DocumentsContract.getTreeDocumentId(tree) + "/" + path.replaceFirst("^/+", ""));
            InputStream stream = context.getContentResolver().openInputStream(document);
            if (stream == null) {
                throw new FileNotFoundException(path);
            }
            return stream;
        }
    }
}
