package net.telrario.officereader.utils;

import android.net.Uri;

import java.io.File;

/**
 * URLs of a local document and of the viewer page packaged in the app's assets that shows it (the
 * document goes in the page's "file" parameter).
 */
public final class ViewerFileUrls {
    private ViewerFileUrls() {
    }

    public static String fileUrl(String filePath) {
        return Uri.fromFile(new File(filePath)).toString();
    }

    public static String packagedViewerUrl(String assetPage, String filePath) {
        return Uri.parse("file:///android_asset/" + assetPage).buildUpon()
                .appendQueryParameter("file", fileUrl(filePath))
                .build()
                .toString();
    }
}
