/*
 * Tracks files known to be password-protected. An in-memory set answers fast lookups, while a
 * private SharedPreferences file maps each normalized path to a size:mtime signature. The
 * persisted mark therefore survives a restart only while the file stays unchanged on disk. Every
 * entry point normalizes the path first, so one file reached through different paths shares a
 * single key. The add and lookup methods synchronize on the class.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import net.telrario.officereader.tasks.ThumbnailManager;

import androidx.collection.ArraySet;

/**
 * In-memory set of password-protected files, backed by a persisted
 * path-to-signature list.
 */
public final class LockedFileHelper {

    public static final LockedFileHelper INSTANCE = new LockedFileHelper();

    private static final String PREFS_NAME = "password_protected_files";
    public static final ArraySet<String> lockedFiles = new ArraySet<>(0);

    /**
     * File size and modification time; a file changed on disk no longer
     * matches its recorded signature.
     */
    public static String fileSignature(String path) {
        java.io.File file = new java.io.File(path);
        // For a 2048-byte file last modified at time t, this gives "2048:t". A missing file
        // reports length 0 and time 0, giving "0:0".
        return file.length() + ":" + file.lastModified();
    }

    public static synchronized void addLockedFile(Context context, String path) {
        if (context == null || path == null) return;
        String normalized = normalizePath(path);
        lockedFiles.add(normalized);
        // The signature is taken now, at the moment of marking, and apply() writes it
        // asynchronously.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(normalized, fileSignature(normalized))
                .apply();
        // Any cached thumbnail for the file is removed as well.
        ThumbnailManager.deleteThumbnail(context.getApplicationContext(), normalized);
    }

    /**
     * Memory-only variant: nothing is persisted, so the mark lasts only as long as the process.
     */
    public static synchronized void addLockedFile(String path) {
        if (path == null) return;
        lockedFiles.add(normalizePath(path));
    }

    public static synchronized boolean isLockedFile(String path) {
        if (path == null) return false;
        // Consults only the in-memory set and never the persisted records, so a file marked in an
        // earlier process reads as unlocked here.
        return lockedFiles.contains(normalizePath(path));
    }

    public static synchronized boolean isLockedFile(Context context, String path) {
        if (context == null || path == null) return false;
        String normalized = normalizePath(path);
        // A memory hit returns without re-checking the signature, so a file changed after being
        // cached still reports as locked.
        if (lockedFiles.contains(normalized)) return true;

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String recordedSignature = prefs.getString(normalized, null);
        if (recordedSignature == null) return false;

        // Verify file identity still matches what we protected
        if (recordedSignature.equals(fileSignature(normalized))) {
            // Caches a verified match so later lookups skip the preferences read.
            lockedFiles.add(normalized);
            return true;
        }

        // Stale: file changed on disk; drop the old record
        prefs.edit().remove(normalized).apply();
        return false;
    }

    public static String normalizePath(String path) {
        try {
            // The canonical form resolves ".." and symbolic links. If canonicalization throws, the
            // absolute path is used as the key instead.
            return new File(path).getCanonicalPath();
        } catch (Throwable ignored) {
            return new File(path).getAbsolutePath();
        }
    }

}
