/*
 * Adapts an Android SQLiteProgram to StatementBinder by forwarding each bind and close to it.
 * Indices pass through unchanged, so they follow SQLiteProgram's 1-based numbering.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

public class SqliteProgramBinder implements StatementBinder {
    public final SQLiteProgram program;

    public SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public final void bindBlob(int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    @Override
    public final void bindDouble(double value, int index) {
        // The interface puts the value first and the index second, the reverse of the other bind
        // methods.
        this.program.bindDouble(index, value);
    }

    @Override
    public final void bindLong(int index, long value) {
        this.program.bindLong(index, value);
    }

    @Override
    public final void bindNull(int index) {
        this.program.bindNull(index);
    }

    @Override
    public final void bindString(int index, String value) {
        // A null value throws NullPointerException before anything is bound, so use bindNull for
        // SQL NULL.
        value.getClass();
        this.program.bindString(index, value);
    }

    @Override
    public final void close() {
        this.program.close();
    }
}
