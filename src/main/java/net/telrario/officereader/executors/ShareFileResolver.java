/*
 * Turns a local path, file URI or content URI into a SharedFile (content URI, display name, MIME
 * type) and builds ACTION_SEND or ACTION_SEND_MULTIPLE chooser intents from such files. The
 * resolve method tries, in order, a file provider URI for a readable local file, a document URI
 * for the same file, and finally a fallback content URI, each of which openSharedFile probes for
 * readability before use. The resolveMimeType method picks the type for every SharedFile built
 * here, and the multi-file chooser then narrows the intent type across those types.
 */
package net.telrario.officereader.executors;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.telrario.officereader.R;
import net.telrario.officereader.services.LocaleLangService;

import com.ralderen.utils.MimeTypeUtil;

import unnamed.AppLogger;
import unnamed.FileExtensions2;
import unnamed.Logger2;
import unnamed.DocumentQueries;
import unnamed.ErrorReporter2;

public final class ShareFileResolver {

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Picks the first well-formed, specific MIME type from the file extension,
     * the provider's type and the caller's type.
     */
    public static String resolveMimeType(String fileName, String mimeType, String mimeTypeInput) {
        String extension = FileExtensions2.getExtension(fileName, false);
        // Order sets priority: the type derived from the extension beats the provider's type,
        // which beats the caller's type.
        String[] candidates = new String[]{MimeTypeUtil.getMimeType(extension), mimeType, mimeTypeInput};
        for (String candidate : candidates) {
            if (!isNotBlank(candidate)) continue;
            String resolved = candidate.trim().toLowerCase(Locale.ROOT);
            if (!"application/octet-stream".equals(resolved)
                    && resolved.matches("[a-z0-9!#$&^_.+\\-]+/[a-z0-9!#$&^_.+\\-]+")) {
                return resolved;
            }
        }
        return "application/octet-stream";
    }

    /** Checks that a content URI is readable and resolves its display name and MIME type. */
    public static SharedFile openSharedFile(Context ctx, Uri uri, String fileName, String mimeType) throws IOException {
        // Returns null rather than throwing, so resolve treats a non-content URI as a plain miss
        // with no failure recorded.
        if (!"content".equals(uri.getScheme())) {
            Logger2.log("Sharing requires a content URI");
            return null;
        }

        // Opening the descriptor only proves the content is readable; a null result becomes an
        // IOException that resolve catches and remembers as the failure.
        AssetFileDescriptor asset = ctx.getContentResolver().openAssetFileDescriptor(uri, "r");
        if (asset == null) throw new IOException("Shared file is unavailable");
        asset.close();

        String sharedName = fileName;
        try (Cursor cursor = ctx.getContentResolver().query(
                uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // The provider's display name replaces the caller's fileName only when it is
                // non-blank.
                if (index >= 0 && isNotBlank(cursor.getString(index))) sharedName = cursor.getString(index);
            }
        } catch (RuntimeException ignored) {
            // Provider metadata is optional; the content itself was already
            // proven readable above.
        }

        // Fallbacks guarantee a non-blank name: display name or fileName, then the URI's last path
        // segment, then "document".
        if (!isNotBlank(sharedName)) sharedName = uri.getLastPathSegment();
        if (!isNotBlank(sharedName)) sharedName = "document";
        String sourceMime = null;
        // A failing or null getType is harmless because resolveMimeType skips blank candidates.
        try { sourceMime = ctx.getContentResolver().getType(uri); }
        catch (RuntimeException ignored) {}
        return new SharedFile(uri, sharedName, resolveMimeType(sharedName, sourceMime, mimeType));
    }

    /**
     * Resolves a path or URI into a shareable content URI: a readable local file
     * goes through the app's file provider, otherwise a matching document URI or
     * the given content URI is used.
     */
    public static SharedFile resolve(Context ctx, String filePath, String shareUri, String mimeType,
                                     String fileName) throws IOException {
        Uri pathUri = isNotBlank(filePath) ? Uri.parse(filePath) : null;
        File source;
        // Content URI to fall back on: the path itself when it is one, else the share URI.
        String contentUri;

        if (pathUri != null) {
            if (pathUri.getScheme() == null) {
                source = new File(filePath);
                contentUri = shareUri;
            } else if ("file".equals(pathUri.getScheme()) && pathUri.getPath() != null) {
                source = new File(pathUri.getPath());
                contentUri = shareUri;
            } else {
                source = null;
                contentUri = "content".equals(pathUri.getScheme()) ? filePath : shareUri;
            }
        } else {
            source = null;
            contentUri = shareUri;
        }

        Exception pathFailure = null;
        if (source != null) {
            try {
                // The stream is opened and closed only as a readability probe before a provider
                // URI is handed out.
                if (source.isFile() && source.canRead()) {
                    try (FileInputStream ignored = new FileInputStream(source)) {
                        Uri sharedUri = FileProvider.getUriForFile(ctx,
                                ctx == null ? "net.telrario.officereader.fileprovider" : ctx.getString(R.string.app_file_provider), source);
                        return new SharedFile(sharedUri, source.getName(),
                                resolveMimeType(source.getName(), null, mimeType));
                    }
                }
            } catch (IOException | RuntimeException e) {
                pathFailure = e;
            }

            // Reached when the file is unreadable or the provider step failed; directories and
            // URIs without a MIME type are rejected here.
            try {
                Uri documentUri = DocumentUris.forFile(ctx, source, false);
                if (documentUri != null) {
                    String mime = DocumentQueries.queryString(ctx, documentUri, "mime_type");
                    if (!"vnd.android.document/directory".equals(mime)
                            && !TextUtils.isEmpty(mime)) {
                        return openSharedFile(ctx, documentUri, source.getName(), mimeType);
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Each later failure overwrites pathFailure, so only the last one is logged.
                pathFailure = e;
            }
        }

        if (isNotBlank(contentUri)) {
            try {
                return openSharedFile(ctx, Uri.parse(contentUri), fileName, mimeType);
            } catch (IOException | RuntimeException e) {
                pathFailure = e;
            }
        }

        // Null means every route failed; callers must handle it.
        AppLogger.warn("No readable file available for sharing", pathFailure);
        return null;
    }

    /**
     * Builds a chooser for several files; the type narrows to the common MIME
     * type, else the common family, else any type.
     */
    public static Intent createChooser(Context ctx, List<SharedFile> sources) {
        // Null or empty input is reported and yields null instead of an intent.
        if (sources == null || sources.isEmpty()) {
            ErrorReporter2.report("No files to share");
            return null;
        }
        // A single file goes through the one-file chooser with no target package, so it also gets
        // subject and title extras.
        if (sources.size() == 1) return createChooser(ctx, sources.get(0), null);

        ArrayList<Uri> uris = new ArrayList<>(sources.size());
        SharedFile first = sources.get(0);
        ClipData clipData = ClipData.newRawUri(first.name, first.uri);
        String mimeType = first.mimeType;
        // The family is the part before the slash, for example "image" from "image/png".
        String family = mimeType.substring(0, mimeType.indexOf('/'));
        boolean sameMimeType = true;
        boolean sameMimeFamily = true;
        for (int i = 0; i < sources.size(); i++) {
            SharedFile source = sources.get(i);
            Uri uri = source.uri;
            String currentMime = source.mimeType;
            // One non-content URI aborts the whole share with null.
            if (!"content".equals(uri.getScheme())) {
                ErrorReporter2.report("Sharing requires content URIs");
                return null;
            }
            uris.add(uri);
            // The first URI already seeded the ClipData, so only later items are added.
            if (i > 0) clipData.addItem(new ClipData.Item(uri));
            sameMimeType &= mimeType.equals(currentMime);
            sameMimeFamily &= currentMime.startsWith(family + "/");
        }
        if (!sameMimeType) mimeType = sameMimeFamily ? family + "/*" : "*/*";

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType(mimeType)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Putting the URIs in ClipData along with FLAG_GRANT_READ_URI_PERMISSION lets the read
        // grant reach every stream, and both are set on the chooser as well as on the inner
        // intent.
        shareIntent.setClipData(clipData);
        Intent chooser = Intent.createChooser(shareIntent,
                new LocaleLangService(ctx).getLocalizedContext().getString(R.string.lbl_share));
        chooser.setClipData(clipData);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

    public static Intent createChooser(Context ctx, SharedFile source, String targetPackage) {
        ClipData clipData = ClipData.newRawUri(source.name, source.uri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType(source.mimeType)
                .putExtra(Intent.EXTRA_SUBJECT, source.name)
                .putExtra(Intent.EXTRA_TITLE, source.name)
                .putExtra(Intent.EXTRA_STREAM, source.uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setClipData(clipData);
        // A non-blank package limits the share to that one app.
        if (isNotBlank(targetPackage)) shareIntent.setPackage(targetPackage);
        Intent chooser = Intent.createChooser(shareIntent,
                new LocaleLangService(ctx).getLocalizedContext().getString(R.string.lbl_share_file, source.name));
        chooser.setClipData(clipData);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

    /** A shareable content URI with its display name and MIME type. */
    public static final class SharedFile {
        public final Uri uri;
        public final String name;
        public final String mimeType;

        public SharedFile(Uri uri, String name, String mimeType) {
            this.uri = uri;
            this.name = name;
            this.mimeType = mimeType;
        }

        public String getName() { return name; }

        public Uri getUri() { return uri; }
    }
}
