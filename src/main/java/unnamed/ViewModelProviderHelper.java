// Schedules the event transport's pending work at start inside the store's guard (database).
package unnamed;

public final class ViewModelProviderHelper {
    public final Object database;

    public ViewModelProviderHelper(EventDatabaseHelper database) {
        this.database = database;
    }
}
