package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.telrario.officereader.services.RecentService;

/**
 * Remembers the files the app itself wrote or downloaded (conversions, downloads, renamed copies),
 * so its viewers may open them without asking for storage access again.
 */
public final class ContentUriGrant {
    private static final String PREFS = "app_owned_documents";
    private static final String KEY = "paths";

    private ContentUriGrant() {
    }

    public static void grant(Context context, File file) {
        update(context, path(file.getPath()), true);
    }

    public static void grantAccess(Context context, File file) {
        grant(context, file);
    }

    /** The converters' form: the written file's path; nothing happens without a path. */
    public static void grantRead(Context context, String path) {
        if (context != null && path != null && !path.isEmpty()) grant(context, new File(path));
    }

    public static void revoke(Context context, String path) {
        update(context, path(path), false);
    }

    public static boolean isGranted(Context context, String path) {
        return path != null && prefs(context).getStringSet(KEY, new HashSet<>()).contains(path(path));
    }

    /** A document that is gone: its grant is dropped and it leaves the recent list. */
    public static void handleMissingFile(Context context, String path) {
        revoke(context, path);
        new RecentService().deleteItem(path);
    }

    private static void update(Context context, String path, boolean add) {
        SharedPreferences prefs = prefs(context);
        Set<String> paths = new HashSet<>(prefs.getStringSet(KEY, new HashSet<>()));
        if (add ? paths.add(path) : paths.remove(path)) {
            prefs.edit().putStringSet(KEY, paths).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String path(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsolutePath();
        }
    }

    public static void grantAccessPath(Context context, String path) {
        grant(context, new File(path));
    }
}
