/*
 * Builds an insertion-ordered map of StorageInfo from StorageManager's volumes. Below API 30 only
 * the primary volume gets a directory, so removable volumes are skipped there. When no "internal"
 * entry results, a fallback built from the external storage directory is put first. An IOException
 * is thrown only when even that directory is null.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

// The device's storage volumes by id: the primary one under "internal", removable ones under their UUID.
public final class StorageEnumerator {

    public static Map<String, StorageInfo> getStorages(Context context) throws IOException {
        LinkedHashMap<String, StorageInfo> storages = new LinkedHashMap<>();
        StorageManager manager = context.getSystemService(StorageManager.class);
        if (manager != null) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                // getDirectory is used from API 30 on. Older releases map only the primary volume
                // to the external storage directory.
                File directory = Build.VERSION.SDK_INT >= 30 ? volume.getDirectory()
                        : volume.isPrimary() ? Environment.getExternalStorageDirectory() : null;
                // getDirectory gives null for a volume that is not mounted, so such volumes are
                // left out.
                if (directory == null) {
                    continue;
                }
                StorageInfo info = new StorageInfo();
                info.primary = volume.isPrimary();
                // A null UUID becomes the text "null", and a later volume with the same id
                // replaces the earlier entry.
                info.id = info.primary ? "internal" : String.valueOf(volume.getUuid());
                info.label = volume.getDescription(context);
                info.mountPoint = directory.getAbsolutePath();
                // Only MEDIA_MOUNTED counts as mounted, so a read-only volume is reported as not
                // mounted.
                info.mounted = Environment.MEDIA_MOUNTED.equals(volume.getState());
                storages.put(info.id, info);
            }
        }
        // The primary storage is always listed, also where the system reports no volumes.
        if (!storages.containsKey("internal")) {
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                throw new IOException("No primary storage");
            }
            StorageInfo info = new StorageInfo();
            info.id = "internal";
            info.primary = true;
            info.label = root.getName();
            info.mountPoint = root.getAbsolutePath();
            // The fallback judges mounting by whether the root is an existing directory.
            info.mounted = root.isDirectory();
            // A new map is built so the fallback comes first, because LinkedHashMap keeps
            // insertion order.
            LinkedHashMap<String, StorageInfo> ordered = new LinkedHashMap<>();
            ordered.put(info.id, info);
            ordered.putAll(storages);
            storages = ordered;
        }
        return storages;
    }
}
