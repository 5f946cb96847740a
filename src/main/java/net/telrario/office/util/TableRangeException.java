/*
 * Rejects a worksheet table range as an IllegalArgumentException holding one Reason, which
 * defaults to INVALID_TABLE_RANGE when null. find returns the first instance within 32 links of a
 * cause chain, or null.
 */
package net.telrario.office.util;

/**
 * Structured rejection of a worksheet table range.
 */
public final class TableRangeException extends IllegalArgumentException {
	private final Reason reason;

	public TableRangeException(Reason reason) {
		super("Invalid worksheet table range", null);
		this.reason = reason == null ? Reason.INVALID_TABLE_RANGE : reason;
	}

	public static TableRangeException find(Throwable thrown) {
		Throwable current = thrown;
		for (int depth = 0; current != null && depth < 32; depth++, current = current.getCause()) {
			if (current instanceof TableRangeException) {
				return (TableRangeException) current;
			}
		}
		return null;
	}

	public Reason getReason() {
		return reason;
	}

	public enum Reason {
		MISSING_TABLE_RANGE,
		FILTER_OUTSIDE_TABLE,
		INVALID_TABLE_RANGE
	}
}
