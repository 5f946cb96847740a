/*
 * Relays a change in the app's background state to registered app instances. Under the shared
 * instance lock it copies the instance map's values, and for each instance whose listener switch
 * is on it logs once and walks that instance's background listeners. When the app comes to the
 * foreground, each listener's owning instance has its refresher refreshed; going to the background
 * does nothing beyond the log.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class AppBackgroundNotifier implements BackgroundStateListener {
   public static final AtomicReference pendingRef = new AtomicReference<>();

   @Override
   public final void onBackgroundStateChanged(final boolean background) {
      synchronized(AppInstance.LOCK) {
         // The values are copied while the lock is held, so the loop runs over a fixed list whose
         // size is read once.
         final ArrayList apps = new ArrayList<>(AppInstance.INSTANCES.values());
         final int size = apps.size();
         int index = 0;
         while (index < size) {
            final Object entry = apps.get(index);
            index++;
            final AppInstance app = (AppInstance)entry;
            if (app.listenersEnabled.get()) {
               Log.d("FirebaseApp", "Notifying background state change listeners.");
               // The listener list is copy-on-write, so its iterator works on a snapshot and
               // listeners added during this walk are not visited.
               for (AppBackgroundListener listener : (CopyOnWriteArrayList<AppBackgroundListener>)app.backgroundListeners) {
                  final AppInstance owner = listener.app;
                  if (!background) {
                     ((ForegroundRefresher)owner.refresher.get()).refresh();
                  }
               }
            }
         }
      }
   }
}
