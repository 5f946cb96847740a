// The app's copy of the SQLite program wrapper: the library's FrameworkSQLiteProgram (bind values, clear, close).
package unnamed;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.framework.FrameworkSQLiteProgram;

public class StatementBase extends FrameworkSQLiteProgram {
    public StatementBase(SQLiteProgram program) {
        super(program);
    }
}
