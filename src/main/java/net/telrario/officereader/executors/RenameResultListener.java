/*
 * Performs the rename picked in the rename dialog and moves the file's app data over to the new
 * path. A writable file is moved directly, any other file is renamed through its document URI, and
 * any failure there returns false with nothing else changed. After a successful move it copies
 * remembered document state, moves the content-URI grant, relinks recent, favorite and bookmark
 * records, and moves or deletes the thumbnail. It then updates the executor's DocItem, shows a
 * toast and calls the update callback. Each follow-up step has its own try, so a failure is logged
 * and the later steps still run.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.services.RememberService;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.ui.RenameFileDialog;

import unnamed.ContentUriGrant;
import unnamed.ErrorLogger;
import unnamed.FileExtensions;
import unnamed.ToastHelper;

public final class RenameResultListener implements RenameFileDialog.OnRenameListener {
    public final RenameItemExecutor executor;
    public final File sourceFile;

    public RenameResultListener(RenameItemExecutor executor, File sourceFile) {
        this.executor = executor;
        this.sourceFile = sourceFile;
    }

    @Override
    public boolean onRename(File targetFile) {
        // A null target or one that already exists returns false at once, so an existing file is
        // never overwritten.
        if (targetFile != null && !targetFile.exists()) {
            RenameItemExecutor renameExecutor = this.executor;
            File file = this.sourceFile;
            try {
                if (file.canWrite()) {
                    // Files.move without options throws if the target appears in the meantime;
                    // that exception, like any other here, is logged and gives false.
                    Files.move(file.toPath(), targetFile.toPath());
                } else {
                    // without write access the rename goes through the document provider
                    Uri document = DocumentUris.forFile(renameExecutor.context, file, true);
                    // Without a document URI for the file there is no other way to rename it, so
                    // the rename fails.
                    if (document == null) {
                        return false;
                    }
                    String name = targetFile.getName();
                    try {
                        // renameDocument takes only the new display name, so the document stays in
                        // its folder; a null result counts as a failure.
                        Uri result = DocumentsContract.renameDocument(renameExecutor.context.getContentResolver(), document, name);
                        if (result == null) {
                            return false;
                        }
                    } catch (Exception fallbackErr) {
                        ErrorLogger.log(fallbackErr);
                        return false;
                    }
                }
            } catch (Exception err) {
                ErrorLogger.log(err);
                return false;
            }

            // The canonical path resolves dot segments and symbolic links before the records are
            // relinked. If resolving throws, the absolute path is used instead.
            String newPath;
            try {
                newPath = targetFile.getCanonicalPath();
            } catch (Exception pathErr) {
                ErrorLogger.log(pathErr);
                newPath = targetFile.getAbsolutePath();
            }
            // renameExecutor.filePath still holds the old path here, so state is copied from the
            // old path to the new one.
            try {
                new RememberService(renameExecutor.context).copyDocumentState(renameExecutor.filePath, newPath);
            } catch (Exception stateErr) {
                ErrorLogger.log(stateErr);
            }

            // The old grant is revoked before the new file is granted. Both calls share one try,
            // so a failed revoke also skips the grant.
            try {
                ContentUriGrant.revoke(renameExecutor.context, renameExecutor.filePath);
                ContentUriGrant.grant(renameExecutor.context, targetFile);
            } catch (Exception uriErr) {
                ErrorLogger.log(uriErr);
            }

            // The three relinks share one try, so an exception in one skips the ones after it.
            try {
                new RecentService().relinkItem(renameExecutor.filePath, newPath);
                new FavoritesService().relinkDocument(renameExecutor.filePath, newPath);
                new BookmarkService().relinkDocument(renameExecutor.filePath, newPath);
            } catch (Exception linkErr) {
                ErrorLogger.log(linkErr);
            }

            try {
                // If either the old or the new name ends in ods, the old thumbnail is deleted
                // instead of moved.
                if (FileExtensions.hasExtension(renameExecutor.filePath, "ods") || FileExtensions.hasExtension(newPath, "ods")) {
                    ThumbnailManager.deleteThumbnail(renameExecutor.context, renameExecutor.filePath);
                } else {
                    String oldPath = ThumbnailManager.getThumbnailFilePath(renameExecutor.context, renameExecutor.filePath);
                    String targetThumbPath = ThumbnailManager.getThumbnailFilePath(renameExecutor.context, newPath);
                    if (oldPath != null && targetThumbPath != null) {
                        File oldFile = new File(oldPath);
                        // The thumbnail file is renamed only if it exists and is over 100 bytes. A
                        // 60-byte or missing file is left where it is.
                        if (oldFile.exists() && oldFile.length() > 100L) {
                            oldFile.renameTo(new File(targetThumbPath));
                        }
                    }
                }
            } catch (Exception thumbErr) {
                ErrorLogger.log(thumbErr);
            }

            // The executor's DocItem is changed in place, so the callback receives the item with
            // its new name and path.
            renameExecutor.docItem.setDisplayName(targetFile.getName());
            renameExecutor.docItem.fileName = targetFile.getName();
            renameExecutor.docItem.data = newPath;
            try {
                ToastHelper.showMessage(renameExecutor.context, R.string.msg_rename_ok);
            } catch (Exception toastErr) {
                ErrorLogger.log(toastErr);
            }

            if (renameExecutor.updateCallback != null) {
                try {
                    // Passes code 1 with the updated item. An exception from the callback is
                    // logged, and the rename still returns true.
                    renameExecutor.updateCallback.onUpdate(1, renameExecutor.docItem);
                } catch (Exception cbErr) {
                    ErrorLogger.log(cbErr);
                }
            }
            return true;
        }
        return false;
    }

}
