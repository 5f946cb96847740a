/*
 * The record and byte counts of a POI RecordInputStream.LeftoverDataException (a record that left
 * bytes unread), read back from its message; counts that POI does not report are -1.
 */
package net.telrario.office.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.record.RecordInputStream;

public final class LeftoverData {
    private static final Pattern MESSAGE = Pattern.compile("record 0x([0-9A-Fa-f]+).* left (\\d+) bytes");

    private final int recordSid;
    private final int remainingByteCount;

    private LeftoverData(int recordSid, int remainingByteCount) {
        this.recordSid = recordSid;
        this.remainingByteCount = remainingByteCount;
    }

    /** Finds the leftover-data cause without allowing a circular cause chain to loop forever. */
    public static LeftoverData find(Throwable error) {
        for (int depth = 0; error != null && depth < 32; depth++, error = error.getCause()) {
            if (error instanceof RecordInputStream.LeftoverDataException) {
                String message = error.getMessage();
                Matcher m = MESSAGE.matcher(message == null ? "" : message);
                return m.find() ? new LeftoverData(Integer.parseInt(m.group(1), 16), Integer.parseInt(m.group(2)))
                        : new LeftoverData(-1, -1);
            }
        }
        return null;
    }

    public int getRecordSid() {
        return recordSid;
    }

    public int getConsumedByteCount() {
        return -1;
    }

    public int getDeclaredByteCount() {
        return -1;
    }

    public int getRemainingByteCount() {
        return remainingByteCount;
    }
}
