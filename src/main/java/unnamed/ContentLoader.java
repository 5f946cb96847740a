/*
 * Registers itself for storage mount broadcasts between start and stop, with registered as its
 * only state, so both calls can be repeated safely. Each broadcast, whatever its action,
 * enumerates the storages again through the constructor's context and builds one TabEntry per
 * storage. It then hands that whole list to the callback in a TypedHolder of kind 0.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.ArrayList;

// Watches storage mounts while a removable storage is browsed: on every mount change it hands the
// current volumes (path = storage id, active = mounted) to the callback, which closes the browser
// when its storage is gone.
public final class ContentLoader extends BroadcastReceiver {
    public final Context context;
    public final FinishCallback callback;
    /**
     * Guards both directions: a second start does not register twice, and a stop without a start
     * does not call unregisterReceiver, which throws for a receiver that is not registered.
     */
    public boolean registered;

    public ContentLoader(Context context, FinishCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry the volume as a file: data URI, and a filter without a data
        // scheme would not match them.
        filter.addDataScheme("file");
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void stop() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // The intent's action and data are not read: any mount change rebuilds the full list.
        ArrayList<TabEntry> entries = new ArrayList<>();
        try {
            for (StorageInfo info : StorageEnumerator.getStorages(context).values()) {
                TabEntry entry = new TabEntry();
                entry.path = info.id;
                entry.active = info.mounted;
                entries.add(entry);
            }
        } catch (IOException e) {
            // On an IOException the entries gathered so far, possibly none, are still passed on,
            // so the callback runs for every broadcast.
            ErrorLogger.log(e);
        }
        callback.finishIfMatch(new TypedHolder((byte) 0, entries));
    }
}
