/*
 * Records why a BIFF constant value was rejected and, optionally, which record held it, as an
 * unchecked record-format failure. A failure starts with record id -1. atRecord attaches the
 * owning record by wrapping the failure in a labelled copy. find walks down from the outermost
 * throwable, so it reaches that labelled copy before the inner one.
 */
package net.telrario.office.util;

import org.apache.poi.util.RecordFormatException;

/** A malformed constant value inside a BIFF record stopped conversion. */
public final class BiffConstantValueException extends RecordFormatException {
    /**
     * Why the constant value was rejected.
     */
    public enum Reason {
        BOOLEAN_ENCODING, UNKNOWN_TYPE
    }

    private final Reason reason;
    private final int recordId;

    private BiffConstantValueException(Reason reason, int recordId) {
        super("Invalid BIFF constant value");
        this.reason = reason == null ? Reason.UNKNOWN_TYPE : reason;
        // Ids outside 0..0xFFFF collapse to -1, the same marker as "no record yet". For example,
        // atRecord(0x10000) yields a copy that still reads -1, so a later atRecord call wraps it
        // again.
        this.recordId = recordId < 0 || recordId > 0xFFFF ? -1 : recordId;
    }

    /** Finds the constant-value cause without allowing a circular cause chain to loop forever. */
    public static BiffConstantValueException find(Throwable error) {
        for (int depth = 0; error != null && depth < 32; depth++, error = error.getCause()) {
            if (error instanceof BiffConstantValueException) {
                return (BiffConstantValueException) error;
            }
        }
        return null;
    }

    /**
     * Adds the owning BIFF record once to the innermost constant-value failure.
     */
    public BiffConstantValueException atRecord(int sourceRecordId) {
        // Once an id is attached it is kept, so calls made further up the stack never replace the
        // first record.
        if (recordId >= 0) {
            return this;
        }
        BiffConstantValueException exception =
                new BiffConstantValueException(reason, sourceRecordId);
        // The unlabelled failure becomes the cause and its stack trace is reused, so the copy
        // reports where the bad value was first detected.
        exception.initCause(this);
        exception.setStackTrace(getStackTrace());
        return exception;
    }

    public Reason getReason() {
        return reason;
    }

    public int getRecordId() {
        return recordId;
    }

    public BiffConstantValueException(Reason reason) {
        this(reason, -1);
    }
}
