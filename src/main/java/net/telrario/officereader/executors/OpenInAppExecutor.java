/*
 * Opens a path with another app by one of three routes. Directories are sent as a FileProvider
 * content URI in an ACTION_VIEW intent with the "resource/folder" type. Files with an ebook
 * extension are first converted by LibMobi and the EPUB is opened. Any other file is passed
 * unchanged to OpenDocumentElsewhereTask. Both file routes report through an OpenResultConsumer
 * bound to this executor.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ralderen.mobi.LibMobi;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.R;

import unnamed.ErrorLogger;
import unnamed.CodeUtils;
import unnamed.FileExtensions;

public final class OpenInAppExecutor extends AbsExecutor {

    public OpenInAppExecutor(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void execute() {
        // If either value is missing, the call does nothing and no result consumer is invoked.
        if (context == null || filePath == null) return;

        String path = filePath;
        File file = new File(path);

        if (!file.isDirectory()) {
            if (!FileExtensions.hasExtensionIn(path, FileExtensions.ebookFormats)) {
                executeWithResult(new OpenResultConsumer(this, (byte) 1));
                return;
            }
            String absolutePath = file.getAbsolutePath();
            absolutePath.getClass();
            // An absolute path always contains '/', so the cut cannot fail; for
            // /sdcard/Books/a.mobi the parent is /sdcard/Books.
            String parentPath = absolutePath.substring(0, absolutePath.lastIndexOf('/'));
            // Output names come from the path's hash code, which can be negative, so a name such
            // as "-1904532148" is possible; the same source path always maps to the same name.
            String hashName = String.valueOf(absolutePath.hashCode());
            File outputFile = new File(
                parentPath,
                hashName
            );
            String outputPath = outputFile.getPath();
            LibMobi.convertToEpub(
                absolutePath,
                outputPath
            );
            File epubFile = new File(
                parentPath,
                CodeUtils.concatThree(hashName, hashName, ".epub")
            );
            OpenDocumentElsewhereTask.start(
                    context,
                    epubFile.getAbsolutePath(),
                    new OpenResultConsumer(this, (byte) 1)
            );
            return;
        }

        if (!file.isDirectory()) return;

        try {
            Context ctx = context;
            ctx.getClass();
            String authority = ctx.getString(R.string.app_file_provider);
            Uri uri = FileProvider.getUriForFile(ctx, authority, file);
            uri.getClass();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the start work from a non-Activity context, and the read grant gives
            // the receiving app access to the content URI.
            intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            intent.setDataAndType(
                uri,
                "resource/folder"
            );
            Context ctx1 = context;
            ctx1.getClass();
            ctx1.startActivity(intent);
        } catch (Exception e) {
            // getUriForFile throws IllegalArgumentException for a directory outside the provider's
            // configured roots, and startActivity throws when no app handles the folder type; both
            // cases end here and are only logged.
            ErrorLogger.log(e);
        }
    }

    public final void executeWithResult(Consumer<Boolean> resultConsumer) {
        OpenDocumentElsewhereTask.start(
                context,
                filePath,
                resultConsumer
        );
    }
}
