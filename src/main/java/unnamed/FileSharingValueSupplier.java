/*
 * Supplies one value from a FileSharingRecord, chosen by field: 0 gives the read-only value, 1 the
 * password value, and any other byte the username.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.FileSharingRecord;

public final class FileSharingValueSupplier
        implements Supplier {

    public final byte field;
    public final FileSharingRecord record;

    public FileSharingValueSupplier(
            FileSharingRecord record,
            byte field) {
        this.field = field;
        this.record = record;
    }

    @Override
    public final Object get() {
        short value;

        // The short values are boxed as Short on return.
        switch (this.field) {
            case 0 -> value = this.record.getReadOnly();
            case 1 -> value = this.record.getPassword();
            default -> {
                return this.record.getUsername();
            }
        }

        return value;
    }
}
