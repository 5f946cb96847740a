// Binds values to a compiled SQL statement's 1-based parameters, then closes it.
package unnamed;

public interface StatementBinder {
    void bindBlob(int index, byte[] value);

    void bindDouble(double value, int index);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);

    void close();
}
