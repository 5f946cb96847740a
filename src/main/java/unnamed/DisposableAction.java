/*
 * On dispose, undoes one of two registrations chosen by the mode byte. Mode 0 cancels a pending
 * Runnable on a holder's handler. Any other mode detaches a file listener from the observer kept
 * for a path in a shared map.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class DisposableAction implements bn1 {
    public final byte mode;
    public final Object first;
    public final Object second;

    public DisposableAction(Object obj, Object obj2, byte mode) {
        this.mode = mode;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void dispose() {
        switch (mode) {
            case 0:
                HandlerHolder holder = (HandlerHolder) this.first;
                Runnable runnable = (Runnable) this.second;
                holder.handler.removeCallbacks(runnable);
                return;
            default:
                Object obj = this.first;
                FileListener fileListener = (FileListener) this.second;
                String s = (String) obj;
                // Lookup, listener removal and map cleanup happen under one shared lock, so other
                // threads using the map see them as a single step.
                synchronized (FileEventObserver.LOCK) {
                    LinkedHashMap map1 = FileEventObserver.observers;
                    FileEventObserver fileEventObserver1 = (FileEventObserver) map1.get(s);
                    // If no observer exists for the path, for example after an earlier dispose,
                    // nothing happens.
                    if (fileEventObserver1 != null) {
                        fileEventObserver1.listeners.remove(fileListener);
                        // Once the last listener leaves, the entry is dropped and watching stops,
                        // so no observer stays active for a path nobody listens to.
                        if (fileEventObserver1.listeners.isEmpty()) {
                            map1.remove(s);
                            fileEventObserver1.stopWatching();
                        }
                    }
                }
                return;
        }
    }
}
