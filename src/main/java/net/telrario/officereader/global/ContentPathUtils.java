/*
 * Resolves a content Uri to a file path by delegating to ContentPathFinder.getFilePath. Also holds
 * a static, mutable fallback copy-folder name, initially "upload_part". That name is read and set
 * through the Companion accessors, and a change affects all callers.
 */
package net.telrario.officereader.global;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContentPathUtils {

    public static final Companion Companion = new Companion(null);
    public static String FALLBACK_COPY_FOLDER = "upload_part";
    public final Context context;

    public ContentPathUtils(Context context) {
        this.context = context;
    }

    public final String getPath(Uri uri) {
        Pair resolvedPath = ContentPathFinder.getFilePath(context, uri);
        // Only the Pair's second element is returned; a null Pair yields null.
        return resolvedPath != null ? (String) resolvedPath.second : null;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        public final String getFALLBACK_COPY_FOLDER() {
            return ContentPathUtils.FALLBACK_COPY_FOLDER;
        }

        public final void setFALLBACK_COPY_FOLDER(String folder) {
            ContentPathUtils.FALLBACK_COPY_FOLDER = folder;
        }
    }
}
