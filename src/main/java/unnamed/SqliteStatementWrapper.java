/*
 * Wraps an Android SQLiteStatement by handing it to StatementBase and also keeping it in a public
 * field.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementWrapper extends StatementBase implements Statement {

    public final SQLiteStatement statement;

    public SqliteStatementWrapper(final SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

}
