/*
 * Decides whether the data URI of an ACTION_VIEW intent may be opened, and builds the intent that
 * forwards it to a viewer. source and resolveDisplayName accept two kinds of URI: media store file
 * URIs, and file or content URIs whose last path segment is a display name that has a viewer.
 * forward then settles the display name and builds a viewer intent whose only grant is read access
 * to that URI.
 */
package net.telrario.officereader.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import unnamed.FileTypeDetector;

/** Decides which external document intents may be forwarded to a viewer. */
public final class ExternalDocumentOpenPolicy {

    /**
     * Content URIs from this provider authority pass only when hasLiteralSamsungPrimaryPath
     * accepts their path. Any other content authority only needs to be non-empty.
     */
    private static final String SAMSUNG_MY_FILES_PROVIDER = "com.sec.android" + ".app.myfiles.FileProvider";
    private static final String SAMSUNG_PRIMARY_VOLUME_PATH = "/device_storage" + "/0/";
    private static final String FILE_SCHEME = "file";
    private static final String CONTENT_SCHEME = "content";
    private static final String MEDIA_AUTHORITY = "media";

    /**
     * Returns the intent's data unchanged or null. Here resolveDisplayName serves only as a
     * yes-or-no filter.
     */
    @Nullable
    public static Uri source(@Nullable Context context, @Nullable Intent intent) {
        if (context == null || intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }

        Uri data = intent.getData();
        return isMediaStoreFile(data) || resolveDisplayName(context, data) != null ? data : null;
    }

    public static @Nullable String resolveDisplayName(@Nullable Context context, @Nullable Uri data) {
        if (data == null) {
            return null;
        }

        String scheme = data.getScheme();
        if (FILE_SCHEME.equals(scheme)) {
            String authority = data.getAuthority();
            if ((authority != null && !authority.isEmpty() && !"localhost".equals(authority))
                    || data.getEncodedQuery() != null
                    || data.getEncodedFragment() != null) {
                return null;
            }
        } else if (CONTENT_SCHEME.equals(scheme)) {
            if (data.getAuthority() == null || data.getAuthority().isEmpty()) {
                return null;
            }

            if (SAMSUNG_MY_FILES_PROVIDER.equals(data.getAuthority())
                    && !hasLiteralSamsungPrimaryPath(data)) {
                return null;
            }
        } else {
            return null;
        }

        String path = data.getPath();
        if (path == null) {
            return null;
        }

        // The name is taken from the decoded path after its last slash. /docs/report.docx gives
        // report.docx. A trailing slash gives an empty name, which isHandledDisplayName rejects.
        String rawDisplayName = path.substring(path.lastIndexOf('/') + 1);
        return isHandledDisplayName(context, rawDisplayName) ? rawDisplayName : null;
    }

    /**
     * For a media store URI, the caller's name must itself be handled. For other URIs, the name
     * from the path governs. A caller name is kept only if it is handled and has the same
     * extension, so report.docx may be shown as Q3.docx but not as Q3.pdf.
     */
    public static @Nullable Intent forward(
            @Nullable Context context, @Nullable Uri source, @Nullable String rawDisplayName) {
        if (context == null || source == null) {
            return null;
        }

        String displayName = rawDisplayName;
        if (isMediaStoreFile(source)) {
            if (!isHandledDisplayName(context, displayName)) {
                return null;
            }
        } else {
            String sourceDisplayName = resolveDisplayName(context, source);
            if (sourceDisplayName == null) {
                return null;
            }

            if (displayName == null || displayName.trim().isEmpty()) {
                displayName = sourceDisplayName;
            } else if (!isHandledDisplayName(context, displayName)
                    || !FileTypeDetector.getExtension(sourceDisplayName)
                            .equals(FileTypeDetector.getExtension(displayName))) {
                return null;
            }
        }

        Intent forwardedIntent = ViewerActivityUtils.getViewerIntent(context, displayName);
        if (forwardedIntent == null) {
            return null;
        }

        // setFlags replaces every flag with the read grant alone. The extras are then dropped, and
        // the clip data carries the URI together with that grant.
        forwardedIntent.setAction(Intent.ACTION_VIEW).setData(source).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        forwardedIntent.replaceExtras((Bundle) null);
        forwardedIntent.setClipData(ClipData.newRawUri("Document", source));
        return forwardedIntent;
    }

    public static boolean isMediaStoreFile(@Nullable Uri uri) {
        if (uri == null || !CONTENT_SCHEME.equals(uri.getScheme())
                || !MEDIA_AUTHORITY.equals(uri.getAuthority())
                || uri.getEncodedQuery() != null
                || uri.getEncodedFragment() != null) {
            return false;
        }

        String path = uri.getEncodedPath();
        if (path == null
                || !path.matches("/(external|external_primary)/file/[0-9]{1,19}")) {
            return false;
        }

        try {
            return Long.parseLong(path.substring(path.lastIndexOf('/') + 1)) >= 0L;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * The cheap string checks run first, so getViewerIntent is reached only for a non-empty
     * single-segment name with an extension.
     */
    public static boolean isHandledDisplayName(@Nullable Context context, @Nullable String rawDisplayName) {
        return context != null
                && rawDisplayName != null
                && !rawDisplayName.isEmpty()
                && !rawDisplayName.equals(".")
                && !rawDisplayName.equals("..")
                && !containsSeparatorOrControlCharacter(rawDisplayName)
                && !FileTypeDetector.getExtension(rawDisplayName).isEmpty()
                && ViewerActivityUtils.getViewerIntent(context, rawDisplayName) != null;
    }

    /**
     * The raw encoded path must carry the prefix literally and must contain no %2F or %5C in any
     * case. After decoding, every segment past the prefix must be non-empty and not . or ..; split
     * with -1 also rejects a trailing slash. /device_storage/0/Docs/a.hwp passes, while
     * /device_storage/0/Docs//a.hwp fails.
     */
    private static boolean hasLiteralSamsungPrimaryPath(@NonNull Uri data) {
        String encodedPath = data.getEncodedPath();
        if (encodedPath == null
                || data.getEncodedQuery() != null
                || data.getEncodedFragment() != null
                || !encodedPath.startsWith(SAMSUNG_PRIMARY_VOLUME_PATH)) {
            return false;
        }

        String lowerCaseEncodedPath = encodedPath.toLowerCase(Locale.ROOT);
        if (lowerCaseEncodedPath.contains("%2f") || lowerCaseEncodedPath.contains("%5c")) {
            return false;
        }

        String path = data.getPath();
        if (path == null || !path.startsWith(SAMSUNG_PRIMARY_VOLUME_PATH)) {
            return false;
        }

        for (String segment : path.substring(SAMSUNG_PRIMARY_VOLUME_PATH.length()).split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return false;
            }
        }

        return true;
    }

    private static boolean containsSeparatorOrControlCharacter(@NonNull String value) {
        for (int i = 0; i < value.length(); i++) {
            char current = value.charAt(i);
            if (current == '/' || current == '\\' || Character.isISOControl(current)) {
                return true;
            }
        }

        return false;
    }
}
