/*
 * Carries a typed record of a document-reading limit breach as a checked IOException, so parsers
 * can throw it through I/O paths and callers can recover the details later. Structured breaches
 * store a Kind, the observed value and the maximum. Message-only instances use Kind UNKNOWN with
 * -1 values and may carry a memory-pressure flag. Static helpers walk a cause chain to find such
 * an exception or to decide whether a failure came from memory pressure. Two factories tag XLSX
 * viewer entry-count and entry-size breaches so callers can tell them apart.
 */
package net.telrario.office.util;

import java.io.IOException;

public final class DocumentReadLimitException extends IOException {
	/**
	 * Categories of breached limits; UNKNOWN is used for message-only instances and whenever a
	 * null Kind is passed.
	 */
	public enum Kind {
		UNKNOWN,
		XML_ELEMENT_TEXT,
		XML_TOTAL_TEXT,
		XML_NODE_COUNT,
		XML_DEPTH,
		XML_ATTRIBUTE_COUNT,
		XML_ELEMENT_NAME,
		XML_ATTRIBUTE_NAME,
		XML_NAMESPACE_PREFIX,
		XML_NAMESPACE_URI,
		XML_NAMESPACE_COUNT,
		XML_DOCTYPE,
		XLSX_SHARED_STRING_INDEX,
		ZIP_ENTRY_BYTES,
		ZIP_TOTAL_BYTES,
		ZIP_ENTRY_COUNT,
		ZIP_COMPRESSION_RATIO,
		BINARY_RECORD_BYTES,
		BINARY_STREAM_BYTES,
		HWP_WASM_BYTES,
		HWP_INPUT_BYTES,
		HWP_INPUT_LENGTH_HEADER,
		HWP_INPUT_LENGTH_MISMATCH,
		HWP_PAGE_COUNT,
		HWP_PAGE_COUNT_INVALID,
		HWP_PAGE_GEOMETRY_INVALID,
		HWP_PAGE_DIMENSION_CEIL,
		HWP_PAGE_ASPECT_RATIO_CEIL,
		HWP_PAGE_SVG_INVALID,
		HWP_PAGE_SVG_BYTES,
		HWP_PAGE_NODES,
		HWP_RESIDENT_PAGES,
		HWP_RESIDENT_SVG_BYTES,
		HWP_RESIDENT_NODES,
		HWP_EXPORT_PAGES,
		HWP_EXPORT_SVG_BYTES,
		HWP_EXPORT_NODES,
		HWP_RENDERER_CLOSED,
		JTD_INPUT_BYTES,
		JTD_DECODED_BYTES,
		JTD_COMPRESSION_RATIO,
		JTD_STREAM_COUNT,
		HTML_XLS_INPUT_BYTES,
		HTML_XLS_TABLE_COUNT
	}

	private static final long XLSX_VIEWER_MAX_ENTRIES = 20_000L;

	/**
	 * Marker interface: any throwable implementing it counts as memory pressure in
	 * isMemoryPressure(Throwable).
	 */
	public interface MemoryPressure {
	}

	private final Kind kind;
	private final long observed;
	private final long maximum;
	private final boolean memoryPressure;
	/**
	 * True only for instances built by the XLSX viewer factories whose conditions matched; the
	 * isXlsxViewer methods read it together with kind.
	 */
	private final boolean xlsxViewerLimit;

	public DocumentReadLimitException(String message) {
		this(message, false);
	}

	public DocumentReadLimitException(String message, boolean memoryPressure) {
		super(message);
		this.memoryPressure = memoryPressure;
		xlsxViewerLimit = false;
		kind = Kind.UNKNOWN;
		observed = -1;
		maximum = -1;
	}

	public DocumentReadLimitException(Kind kind, long observed, long maximum) {
		this(kind, observed, maximum, false);
	}

	/**
	 * Negative observed or maximum values collapse to -1, the same "not known" value the message
	 * constructor uses. The message is fixed, so the details live only in the fields.
	 */
	private DocumentReadLimitException(Kind kind, long observed, long maximum,
			boolean xlsxViewerLimit) {
		super("Document resource limit exceeded");
		this.memoryPressure = false;
		this.xlsxViewerLimit = xlsxViewerLimit;
		this.kind = kind == null ? Kind.UNKNOWN : kind;
		this.observed = observed < 0 ? -1 : observed;
		this.maximum = maximum < 0 ? -1 : maximum;
	}

	public static DocumentReadLimitException find(Throwable throwable) {
		Throwable current = throwable;
		// The walk stops after 32 links so a cyclic or very deep cause chain cannot loop forever;
		// null is returned when nothing matches within that depth.
		for (int depth = 0; current != null && depth < 32; depth++) {
			if (current instanceof DocumentReadLimitException) {
				return (DocumentReadLimitException) current;
			}
			current = current.getCause();
		}
		return null;
	}

	/**
	 * The viewer flag is set only when entries is exactly one past the maximum: 20,001 sets it,
	 * while 25,000 yields a plain ZIP_ENTRY_COUNT breach.
	 */
	public static DocumentReadLimitException forXlsxViewerEntryCount(long entries) {
		return new DocumentReadLimitException(Kind.ZIP_ENTRY_COUNT, entries,
				XLSX_VIEWER_MAX_ENTRIES, entries == XLSX_VIEWER_MAX_ENTRIES + 1);
	}

	/**
	 * The viewer flag needs both an actual overrun and a limit of exactly 256 MiB or 300 MiB. A
	 * 512 MiB declaration against a 256 MiB limit sets it; the same declaration against a 200 MiB
	 * limit does not.
	 */
	public static DocumentReadLimitException forXlsxViewerZipEntryBytes(long limit, long declared) {
		return new DocumentReadLimitException(Kind.ZIP_ENTRY_BYTES, declared, limit,
				declared > limit && (limit == 256L * 1024L * 1024L
				|| limit == 300L * 1024L * 1024L));
	}

	/**
	 * Checks each link up to 32 deep: an OutOfMemoryError, a MemoryPressure implementer or an
	 * exception built with the memory-pressure flag all count.
	 */
	public static boolean isMemoryPressure(Throwable throwable) {
		Throwable current = throwable;
		for (int depth = 0; current != null && depth < 32; depth++) {
			if (current instanceof OutOfMemoryError) {
				return true;
			}
			if (current instanceof MemoryPressure ||
					(current instanceof DocumentReadLimitException &&
							((DocumentReadLimitException) current).isMemoryPressure())) {
				return true;
			}
			current = current.getCause();
		}
		return false;
	}

	public Kind getKind() {
		return kind;
	}

	public long getMaximum() {
		return maximum;
	}

	public long getObserved() {
		return observed;
	}

	public boolean isMemoryPressure() {
		return memoryPressure;
	}

	public boolean isXlsxViewerEntryCount() {
		return xlsxViewerLimit && kind == Kind.ZIP_ENTRY_COUNT;
	}

	public boolean isXlsxViewerEntrySize() {
		return xlsxViewerLimit && kind == Kind.ZIP_ENTRY_BYTES;
	}
}
