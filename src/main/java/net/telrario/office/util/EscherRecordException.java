/*
 * Describes a drawing record whose lengths do not add up. It records a Reason, the record id, the
 * offset, the declared and available lengths, a limit and whether the record is a container. It is
 * unchecked, so it can leave parsing code that declares no checked exceptions, and find digs it
 * out of a wrapping exception.
 */
package net.telrario.office.util;

/** A drawing (Escher) record whose lengths do not fit its data or its parent. */
public class EscherRecordException extends RuntimeException {
    public enum Reason { SIZE_LIMIT, TRUNCATED_PAYLOAD, NEGATIVE_LENGTH, TRUNCATED_HEADER, BSE_CHILD_EXCEEDS_PARENT,
        BSE_CHILD_TRUNCATED_HEADER, BSE_INVALID_NAME, BSE_NAME_EXCEEDS_PARENT }

    private final Reason reason;
    /**
     * The constructor stores these as given and checks none of them. Only the reason appears in
     * the message, so callers wanting the figures must use the getters.
     */
    private final int recordId, offset, declaredLength, availableLength, limit;
    private final boolean container;

    public EscherRecordException(Reason reason, int recordId, int offset, int declaredLength, int availableLength, int limit, boolean container) {
        super("Invalid drawing record: " + reason);
        this.reason = reason;
        this.recordId = recordId;
        this.offset = offset;
        this.declaredLength = declaredLength;
        this.availableLength = availableLength;
        this.limit = limit;
        this.container = container;
    }

    /**
     * Stops after 32 links, which guards against circular cause chains, and returns null when
     * nothing matches.
     */
    public static EscherRecordException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof EscherRecordException) return (EscherRecordException) throwable;
        }
        return null;
    }

    public Reason getReason() { return reason; }

    public int getRecordId() { return recordId; }

    public int getOffset() { return offset; }

    public int getDeclaredLength() { return declaredLength; }

    public int getAvailableLength() { return availableLength; }

    public int getLimit() { return limit; }

    public boolean isContainer() { return container; }
}
