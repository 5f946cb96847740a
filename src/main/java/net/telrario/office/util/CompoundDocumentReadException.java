/*
 * Reports a compound document read that came up short, as an IOException so stream callers already
 * handle it. It carries a Reason plus the byte counts asked for and on hand, and the message names
 * only the reason. The static find method recovers it from a wrapping exception.
 */
package net.telrario.office.util;

import java.io.IOException;

/** A compound (OLE2) document stream that ends before the bytes it declares. */
public class CompoundDocumentReadException extends IOException {
    public enum Reason { MISSING_BLOCK, TRUNCATED_READ }

    private final Reason reason;
    private final int requestedBytes, availableBytes;

    public CompoundDocumentReadException(Reason reason, int requestedBytes, int availableBytes) {
        super("Compound document read failed: " + reason);
        this.reason = reason;
        this.requestedBytes = requestedBytes;
        this.availableBytes = availableBytes;
    }

    /**
     * Checks the argument and then up to 31 causes. A loop in the chain cannot hang it, and null
     * is returned when no link matches.
     */
    public static CompoundDocumentReadException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof CompoundDocumentReadException) return (CompoundDocumentReadException) throwable;
        }
        return null;
    }

    public Reason getReason() { return reason; }

    public int getRequestedBytes() { return requestedBytes; }

    public int getAvailableBytes() { return availableBytes; }
}
