/*
 * Keeps the storage picker's volume list current. start registers one broadcast receiver for the
 * media mount, unmount, removal and eject actions. Each broadcast rebuilds the whole list through
 * listVolumes and posts it to the main thread for the callback. stop unregisters the receiver and
 * drops any list still waiting in the queue. The receiver field is the only running flag: deliver
 * and the posted task both check it, so nothing reaches the callback after stop.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Watches storage volumes being mounted, unmounted or removed while the storage picker is shown
 * (between start and stop) and hands the current volume list to the callback on the main thread
 * after each change.
 */
public final class VolumeMonitor {
    /** One storage volume as the picker shows it. */
    public static final class Volume {
        /**
         * Absolute path of the volume's directory; listVolumes skips volumes without one, so it is
         * never null there.
         */
        public final String path;
        public final String description;
        public final boolean primary;
        /**
         * True only for the mounted and mounted-read-only states; a volume in any other state is
         * still listed, with this false.
         */
        public final boolean available;

        public Volume(String path, String description, boolean primary, boolean available) {
            this.path = path;
            this.description = description;
            this.primary = primary;
            this.available = available;
        }
    }

    public final Context context;
    public final Consumer<List<Volume>> callback;
    /**
     * Bound to the main looper, so every callback runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a registration is live; start, stop, deliver and the posted task all
     * read it.
     */
    private BroadcastReceiver receiver;

    public VolumeMonitor(Context context, Consumer<List<Volume>> callback) {
        // The application context is kept, so the monitor holds no reference to the Activity, and
        // register and unregister both use the same context.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void start() {
        // A second start without stop returns here, so there is only ever one registration.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                deliver();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI; a filter with these actions but no data scheme would
        // not match intents that have data, and nothing would arrive.
        filter.addDataScheme("file");
        try {
            context.registerReceiver(receiver, filter);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            // Cleared so that stop does nothing and a later start can try again.
            receiver = null;
        }
    }

    public void stop() {
        BroadcastReceiver current = receiver;
        // Cleared before the handler is emptied, so a task already running on the main thread sees
        // null and drops its list.
        receiver = null;
        // Drops every pending post on this handler, including lists from broadcasts that came just
        // before stop.
        mainHandler.removeCallbacksAndMessages(null);
        if (current != null) {
            try {
                context.unregisterReceiver(current);
            } catch (RuntimeException ignored) {
                // Already unregistered.
            }
        }
    }

    private void deliver() {
        // A broadcast that is still in flight after stop is ignored.
        if (receiver == null) {
            return;
        }
        // The list is built when the broadcast arrives and posted as a snapshot; every change
        // sends the full list, not a difference.
        List<Volume> volumes = listVolumes(context);
        mainHandler.post(() -> {
            // Checked again because stop may run between the post and its execution.
            if (receiver != null) {
                callback.accept(volumes);
            }
        });
    }

    /** The device's storage volumes; volumes without a readable path are left out. */
    public static List<Volume> listVolumes(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) {
            // Immutable empty list; a caller that tries to add to it gets an exception.
            return Collections.emptyList();
        }
        List<Volume> result = new ArrayList<>();
        for (StorageVolume volume : manager.getStorageVolumes()) {
            String path = pathOf(volume);
            if (path == null) {
                continue;
            }
            String state = volume.getState();
            // For example, a card in the unmounted state is listed with available false rather
            // than left out.
            boolean available = Environment.MEDIA_MOUNTED.equals(state)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            result.add(new Volume(path, volume.getDescription(context), volume.isPrimary(), available));
        }
        return result;
    }

    public static String pathOf(StorageVolume volume) {
        // From API 30 getDirectory is public; it gives null for a volume that is not mounted, so
        // on these versions such a volume is left out of the list.
        if (Build.VERSION.SDK_INT >= 30) {
            File directory = volume.getDirectory();
            return directory == null ? null : directory.getAbsolutePath();
        }
        try {
            // Below API 30 the hidden getPath method is found by reflection; a missing method,
            // denied access or an exception inside it all end in null, and the volume is skipped.
            Method getPath = StorageVolume.class.getMethod("getPath");
            Object path = getPath.invoke(volume);
            return path instanceof String ? (String) path : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
