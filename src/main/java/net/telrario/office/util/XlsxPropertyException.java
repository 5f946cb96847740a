package net.telrario.office.util;

/**
 * Invalid XLSX property value. The message is a fixed text; only structural
 * metadata is kept in the fields.
 */
public final class XlsxPropertyException extends IllegalArgumentException {
	/** XLSX property that failed validation. */
	public enum Property {
		COLUMN_MIN,
		COLUMN_MAX,
		COLUMN_RANGE,
		STYLE_RGB
	}

	/** Why the property was rejected. */
	public enum Reason {
		MISSING,
		INVALID_LEXICAL,
		OUTSIDE_GRID,
		REVERSED_RANGE
	}

	private final Property property;
	private final Reason reason;
	private final int characterCount;
	private final long firstColumn;
	private final long lastColumn;

	public XlsxPropertyException(Property property, Reason reason, int characterCount,
			long firstColumn, long lastColumn) {
		// The message is fixed text; the detail is kept only in the fields.
		super("Invalid XLSX property");
		// A null property becomes COLUMN_RANGE and a null reason becomes INVALID_LEXICAL, so
		// neither getter returns null.
		this.property = property == null ? Property.COLUMN_RANGE : property;
		this.reason = reason == null ? Reason.INVALID_LEXICAL : reason;
		// Counts below -1 become -1. The columns are stored unchanged, since out-of-grid or
		// reversed values are what OUTSIDE_GRID and REVERSED_RANGE report.
		this.characterCount = Math.max(-1, characterCount);
		this.firstColumn = firstColumn;
		this.lastColumn = lastColumn;
	}

	/** Finds this failure in the cause chain, looking at most 32 levels deep. */
	public static XlsxPropertyException find(Throwable throwable) {
		for (int i = 0; throwable != null && i < 32; i++, throwable = throwable.getCause()) {
			if (throwable instanceof XlsxPropertyException) {
				return (XlsxPropertyException) throwable;
			}
		}
		return null;
	}

	public int getCharacterCount() {
		return characterCount;
	}

	public long getFirstColumn() {
		return firstColumn;
	}

	public long getLastColumn() {
		return lastColumn;
	}

	public Property getProperty() {
		return property;
	}

	public Reason getReason() {
		return reason;
	}
}
