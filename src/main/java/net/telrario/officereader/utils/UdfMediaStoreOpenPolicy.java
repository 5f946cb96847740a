// Which media-store links the UDF opener takes (content://media/.../file/N of type application/x-udf)
// and the viewer intent it hands them to.
package net.telrario.officereader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import net.telrario.officereader.ui.activities.ViewUdfActivity;

public final class UdfMediaStoreOpenPolicy {
    private UdfMediaStoreOpenPolicy() {
    }

    /** The VIEW intent's media-store file URI, or null for anything else. */
    public static Uri source(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) return null;
        Uri uri = intent.getData();
        if (uri == null || !"content".equals(uri.getScheme()) || !"media".equals(uri.getAuthority())) return null;
        List<String> segments = uri.getPathSegments();
        // "/external/file/42" or "/external_primary/file/42".
        if (segments.size() != 3 || !"file".equals(segments.get(1)) || !segments.get(2).matches("[0-9]+")
                || !("external".equals(segments.get(0)) || "external_primary".equals(segments.get(0)))) {
            return null;
        }
        return uri;
    }

    /** The UDF viewer for the URI, when its display name (if known) is a .udf file; null otherwise. */
    public static Intent forward(Context context, Uri uri, String displayName) {
        if (uri == null || (displayName != null && !displayName.toLowerCase(Locale.ROOT).endsWith(".udf"))) return null;
        Intent intent = new Intent(context, ViewUdfActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/x-udf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
