/*
 * Builds a log message on demand describing a record at a given offset, wording it as a known but
 * unhandled record type when kind is 0 and as an unknown placeholder type otherwise.
 */
package unnamed;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.StringFormattedMessage;
import org.apache.logging.log4j.util.Supplier;
import org.apache.poi.hslf.record.Record;

public final class RecordPlaceholderMessage implements Supplier {
    public final byte kind;
    public final long recordType;
    public final int offset;

    public RecordPlaceholderMessage(long recordType, int offset, byte kind) {
        this.kind = kind;
        this.recordType = recordType;
        this.offset = offset;
    }

    @Override
    public final Object get() {
        Logger logger = LogManager.getLogger(Record.class);
        return switch (this.kind) {
            // The record type fills both the decimal and hex slots, so type 4000 at offset 16
            // reads 4000 (0x0fa0) at offset 16.
            case 0 -> new StringFormattedMessage(
                    "Known but unhandled record type %d (0x%04x) at offset %d",
                    Long.valueOf(this.recordType), Long.valueOf(this.recordType), Integer.valueOf(this.offset)
            );
            default -> {
                yield new StringFormattedMessage(
                        "Unknown placeholder type %d (0x%04x) at offset %d",
                        Long.valueOf(this.recordType), Long.valueOf(this.recordType), Integer.valueOf(this.offset)
                );
            }
        };
    }
}
