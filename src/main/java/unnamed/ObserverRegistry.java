// Observers registered under keys; the lock guards the map, and notify tells each observer of a new value.
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class ObserverRegistry {
    public final ReentrantLock lock = new ReentrantLock();
    public final LinkedHashMap<Object, RegistryObserver> observers = new LinkedHashMap<>();

    public void notify(Object value) {
        List<RegistryObserver> snapshot;
        lock.lock();
        try {
            snapshot = new ArrayList<>(observers.values());
        } finally {
            lock.unlock();
        }
        for (RegistryObserver observer : snapshot) {
            observer.onChanged(value);
        }
    }
}
