package com.ralderen.utils;

import android.content.Context;
import android.content.UriPermission;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

// Finds the removable SD card volume and tells whether writing there still needs the user's grant.
public class StorageUtil {

    public static StorageVolume getSdCardVolume(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) return null;
        for (StorageVolume volume : manager.getStorageVolumes()) {
            if (volume.isRemovable() && volume.getUuid() != null
                    && Environment.MEDIA_MOUNTED.equals(volume.getState())) return volume;
        }
        return null;
    }

    /**
     * True when an SD card is mounted, the file (if given) lies on it, and no persisted write
     * grant covers that card yet.
     */
    public static boolean needSdCardPermission(Context context, String filePath) {
        StorageVolume volume = getSdCardVolume(context);
        if (volume == null) return false;
        String uuid = volume.getUuid();
        if (filePath != null && !filePath.startsWith("/storage/" + uuid)) return false;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && permission.getUri().toString().contains(uuid)) return false;
        }
        return true;
    }
}
