// Guards the event store: sections submitted here run one at a time.
package unnamed;

public final class EventDatabaseHelper {
    public synchronized Object submit(Executable section) {
        return section.execute();
    }
}
