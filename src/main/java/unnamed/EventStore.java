package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The analytics transport's local event store: its SQLite database and the clock it stamps records with. */
public final class EventStore {
    public final SQLiteOpenHelper openHelper;
    public final TimeSource clock;

    public EventStore(SQLiteOpenHelper openHelper, TimeSource clock) {
        this.openHelper = openHelper;
        this.clock = clock;
    }

    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
