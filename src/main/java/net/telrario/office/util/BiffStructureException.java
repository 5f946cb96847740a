/*
 * Describes a malformed BIFF record as a RecordFormatException subtype that carries a Reason plus
 * the record id and the declared, available and expected sizes. Callers catch a wrapping exception
 * and pass it to find to recover those details.
 */
package net.telrario.office.util;

import org.apache.poi.util.RecordFormatException;

public final class BiffStructureException extends RecordFormatException {

    private final Reason reason;
    private final int recordId;
    private final int declared;
    private final int available;
    private final int expected;

    public BiffStructureException(Reason reason, int recordId,
            int declared, int available, int expected) {
        // The message is fixed, so the details are only reachable through the getters.
        super("Invalid BIFF structure");
        this.reason = reason;
        // Ids outside 0 to 0xffff become -1; for example, 0x10000 is stored as -1.
        this.recordId = recordId >= 0 && recordId <= 0xffff ? recordId : -1;
        this.declared = declared;
        this.available = available;
        this.expected = expected;
    }

    public static BiffStructureException find(Throwable t) {
        // Follows the cause chain for at most 32 links, so a cyclic chain cannot loop forever, and
        // returns the first match or null.
        for (int i = 0; t != null && i < 32; i++, t = t.getCause()) {
            if (t instanceof BiffStructureException) {
                return (BiffStructureException) t;
            }
        }
        return null;
    }

    public int getAvailable() {
        return available;
    }

    public int getDeclared() {
        return declared;
    }

    public int getExpected() {
        return expected;
    }

    public Reason getReason() {
        return reason;
    }

    public int getRecordId() {
        return recordId;
    }

    public enum Reason {
        CRN_COUNT,
        CRN_RECORD_TYPE,
        CRN_TRUNCATED,
        EMBEDDED_OBJECT_LENGTH,
        EMBEDDED_OBJECT_TRUNCATED,
        EMBEDDED_OBJECT_FORMULA,
        EMBEDDED_OBJECT_CLASSNAME,
        OBJ_TRUNCATED_HEADER,
        OBJ_MISSING_TERMINATOR,
        OBJ_NONZERO_PADDING,
        FORMULA_LENGTH,
        FORMULA_TOKEN_BOUNDARY
    }
}
