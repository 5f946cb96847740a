package net.telrario.officereader.utils;

import android.net.Uri;

public class OperaFilePathUtils {
    public static String getFilePath(String path, Uri data) {
        if (data == null) return path;
        String authority = data.getAuthority();
        if (authority == null) return path;

        // Handle Opera Browser
        if (authority.contains("com.opera.browser")) {
            path = path.split("\\?")[0];
            path = path.replace("content://", "").replace(authority, "");
        }

        // Handle Opera Mini
        if (authority.contains("com.opera.mini")) {
            path = path.split("\\?o=")[1].replace("file://", "");
        }

        return path;
    }
}
