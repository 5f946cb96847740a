package net.telrario.officereader.executors;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

import unnamed.SizeFormatter;

/**
 * Reaches a local file through the document provider when plain file access is not enough (for
 * example on a removable card without write access).
 */
public final class DocumentUris {
    private DocumentUris() {
    }

    /**
     * The document Uri of file under a persisted grant whose tree contains it (the tree's document
     * id plus the file's path below the tree's folder), or null when no grant covers it. With
     * write true only write grants count.
     */
    public static Uri forFile(Context context, File file, boolean write) {
        if (context == null || file == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri tree = permission.getUri();
            if (write ? !permission.isWritePermission() : !permission.isReadPermission()) {
                continue;
            }
            String root = SizeFormatter.getPathFromUri(context, tree);
            if (!SizeFormatter.containsPath(root, path)) {
                continue;
            }
            String base = root.endsWith(File.separator) ? root.substring(0, root.length() - 1) : root;
            String relative = path.length() > base.length() ? path.substring(base.length() + 1) : "";
            String treeId = DocumentsContract.getTreeDocumentId(tree);
            String documentId = relative.isEmpty() ? treeId
                    : treeId + (treeId.endsWith(":") ? "" : "/") + relative;
            return DocumentsContract.buildDocumentUriUsingTree(tree, documentId);
        }
        return null;
    }
}
