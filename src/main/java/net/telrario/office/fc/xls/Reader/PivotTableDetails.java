/*
 * Reads the source records behind PivotTables in an OOXML workbook ZIP without loading whole parts
 * into memory. discover follows package relationships from the root to the workbook, the named
 * sheet, each of its PivotTables and their cache definitions, and returns one Table per PivotTable
 * with the reason its details cannot be read, if any. readPage reopens the file and requires the
 * same path, length and modification time seen at discovery. It then streams the cache definition
 * for field names, the cache records for one page, and the definition again for only the shared
 * items that page references. Each part goes through a SAX handler that tracks element depth, and
 * count and character limits bound memory; cancellation is checked between parts and on every
 * stream read.
 */
package net.telrario.office.fc.xls.Reader;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.util.DocumentReadLimitException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import unnamed.AppLogger;
import unnamed.CodeUtils;
import unnamed.ErrorReporter;
import unnamed.IoErrors;
import unnamed.Logger2;
import unnamed.TypeSwitch;

public final class PivotTableDetails {
	/**
	 * Polled by checkCancelled together with the thread's interrupt flag; a null signal means only
	 * interruption cancels.
	 */
	public interface CancelSignal { boolean isCancelled(); }
	/**
	 * readPage accepts a pageSize from 1 to MAX_PAGE_SIZE, and MAX_PAGE_CELLS may shrink it
	 * further.
	 */
	public static final int DEFAULT_PAGE_SIZE = 100, MAX_PAGE_SIZE = 200;
	/**
	 * Cap on cacheField elements counted in one cache definition.
	 */
	private static final int MAX_FIELDS = 16384;
	/**
	 * Shared cap on characters in one page, applied separately to literal record values, to
	 * resolved shared items and to the final rows.
	 */
	private static final int MAX_PAGE_CHARACTERS = 2 * 1024 * 1024;
	/**
	 * MAX_FIELD_CHARACTERS caps the sum of all field label lengths; MAX_VALUE_LENGTH caps any
	 * single attribute value passed through boundValue.
	 */
	private static final int MAX_FIELD_CHARACTERS = 512 * 1024, MAX_VALUE_LENGTH = Short.MAX_VALUE;
	/**
	 * Bounds rows times fields; with 300 fields a page holds at most 20000 / 300 = 66 rows.
	 */
	private static final int MAX_PAGE_CELLS = 20000;
	private PivotTableDetails() {}

	public enum UnavailableReason {
		NONE, CACHE_NOT_FOUND, CACHE_RECORDS_NOT_SAVED, OLAP_CACHE
	}

	/**
	 * Cell bounds are zero-based and inclusive. definitionPart and recordsPart are ZIP entry
	 * names, and recordsPart is null unless unavailableReason is NONE.
	 */
	public static final class Table {
		public final String name, sheetName, reference;
		public final int firstRow, firstColumn, lastRow, lastColumn;
		public final boolean supportsDetails;
		public final UnavailableReason unavailableReason;
		private final String definitionPart, recordsPart;
		private final String sourcePath;
		private final long sourceLength, sourceModified;

		private Table(String name, String sheetName, String reference, String definitionPart,
				String recordsPart, UnavailableReason unavailableReason, File source) throws IOException {
			this.name = name; this.sheetName = sheetName; this.reference = reference;
			// For "B3:D10" parseRange yields {2, 1, 9, 3}; a single cell such as "C5" gives equal
			// first and last values.
			final int[] range = parseRange(reference);
			firstRow = range[0]; firstColumn = range[1]; lastRow = range[2]; lastColumn = range[3];
			this.definitionPart = definitionPart; this.recordsPart = recordsPart;
			this.unavailableReason = unavailableReason;
			supportsDetails = unavailableReason == UnavailableReason.NONE;
			// Fingerprint of the file at discovery, compared by requireUnchangedSource so a page
			// is never read from a replaced workbook.
			sourcePath = source.getCanonicalPath(); sourceLength = source.length(); sourceModified = source.lastModified();
		}
		public boolean contains(int row, int column) { return row >= firstRow && row <= lastRow && column >= firstColumn && column <= lastColumn; }
	}

	/**
	 * offset and nextOffset count complete cache records. recordCountHint is the records part's
	 * count attribute, or -1 when absent or invalid.
	 */
	public static final class Page {
		public final List<String> fields;
		public final List<List<String>> rows;
		public final int offset, nextOffset, pageSize; public final boolean hasMore; public final long recordCountHint;
		private Page(List<String> fields, List<List<String>> rows, int offset, boolean hasMore,
				long recordCountHint, int pageSize) {
			// Field names are copied, while each row list is only wrapped read-only.
			this.fields = Collections.unmodifiableList(new ArrayList<>(fields));
			final ArrayList<List<String>> copied = new ArrayList<>(rows.size());
			for (List<String> row : rows) copied.add(Collections.unmodifiableList(row));
			this.rows = Collections.unmodifiableList(copied); this.offset = offset;
			// Passing nextOffset back to readPage continues with the record after the last one in
			// this page.
			nextOffset = offset + rows.size(); this.hasMore = hasMore; this.pageSize = pageSize;
			this.recordCountHint = recordCountHint;
		}
	}

	/**
	 * Returns null for missing arguments and an empty list when the sheet name does not lead to a
	 * worksheet relationship.
	 */
	public static List<Table> discover(File source, String sheetName, CancelSignal signal) throws Exception {
		if (source == null || sheetName == null) { Logger2.error("Missing workbook or sheet"); return null; }
		checkCancelled(signal);
		try (ZipFile zip = open(source)) {
			final String workbookPart = findWorkbookPart(zip, signal);
			final Map<String, Relationship> workbookRelationships = relationships(zip, workbookPart, signal);
			final WorkbookMetadata workbook = new WorkbookMetadata(sheetName);
			// Fills the sheet's relationship id and the map from cacheId to the workbook
			// relationship id of each pivot cache.
			scan(zip, workbookPart, workbook, signal);
			final Relationship sheetRelationship = workbookRelationships.get(workbook.sheetRelationship);
			if (!isType(sheetRelationship, "worksheet")) return Collections.emptyList();
			final Map<String, Relationship> sheetRelationships = relationships(
					zip, sheetRelationship.target, signal);
			final List<String> pivotRelationshipIds = new ArrayList<>();
			// Collects pivotTablePart relationship ids in document order.
			scan(zip, sheetRelationship.target, new DefaultHandler() {
				@Override public void startElement(String uri, String local, String qName, Attributes atts) {
					if ("pivotTablePart".equals(name(local, qName))) {
						if (pivotRelationshipIds.size() >= 16384) throw limit("Too many PivotTables");
						final String id = relationshipId(atts); if (id != null) pivotRelationshipIds.add(id);
					}
				}
			}, signal);
			// A worksheet names its PivotTables only through its relationships.
			if (pivotRelationshipIds.isEmpty()) for (Map.Entry<String, Relationship> entry : sheetRelationships.entrySet())
				if (isType(entry.getValue(), "pivotTable")) pivotRelationshipIds.add(entry.getKey());
			// The two maps below are keyed by cache definition part, so a cache shared by several
			// PivotTables is parsed once.
			final List<Table> tables = new ArrayList<>();
			final Map<String, CacheMetadata> cacheMetadata = new HashMap<>();
			final Map<String, Relationship> cacheRecordRelationships = new HashMap<>();
			for (String id : pivotRelationshipIds) {
				checkCancelled(signal);
				final Relationship pivotRelationship = sheetRelationships.get(id);
				// Ids that do not resolve to a pivotTable relationship are ignored rather than
				// failing discovery.
				if (!isType(pivotRelationship, "pivotTable")) continue;
				final PivotMetadata pivot = new PivotMetadata(); scan(zip, pivotRelationship.target, pivot, signal);
				if (pivot.reference == null) throw new IOException("PivotTable has no location");
				// A missing cacheId or an unknown id yields a null relationship, which is reported
				// as CACHE_NOT_FOUND.
				final Relationship cache = workbookRelationships.get(
						workbook.cacheRelationships.get(pivot.cacheId));
				if (!isType(cache, "pivotCacheDefinition")) { tables.add(new Table(pivot.name, sheetName,
						pivot.reference, null, null, UnavailableReason.CACHE_NOT_FOUND, source)); continue; }
				CacheMetadata metadata = cacheMetadata.get(cache.target);
				if (metadata == null) {
					// Metadata-only mode: records the records relationship id, saveData and OLAP
					// flags, with no field names or values.
					metadata = new CacheMetadata(false, null); scan(zip, cache.target, metadata, signal);
					cacheMetadata.put(cache.target, metadata);
					// May store null when the definition names no records relationship; the reason
					// check below treats that as records not saved.
					cacheRecordRelationships.put(cache.target, relationships(zip, cache.target, signal)
							.get(metadata.recordsRelationship));
				}
				final Relationship records = cacheRecordRelationships.get(cache.target);
				// OLAP takes precedence; otherwise details need saveData, a pivotCacheRecords
				// relationship and an existing entry for it.
				final UnavailableReason reason = metadata.olap ? UnavailableReason.OLAP_CACHE :
						!metadata.saveData || !isType(records, "pivotCacheRecords") ||
						zip.getEntry(records.target) == null ?
						UnavailableReason.CACHE_RECORDS_NOT_SAVED : UnavailableReason.NONE;
				tables.add(new Table(pivot.name, sheetName, pivot.reference, cache.target,
						reason == UnavailableReason.NONE ? records.target : null, reason, source));
			}
			return Collections.unmodifiableList(tables);
		}
	}

	/**
	 * Invalid arguments return null. A table without details reports its reason and returns null.
	 */
	public static Page readPage(File source, Table table, int offset, int pageSize,
			CancelSignal signal) throws Exception {
		if (source == null || table == null || offset < 0 || pageSize < 1 || pageSize > MAX_PAGE_SIZE) {
			Logger2.error("Invalid PivotTable page request"); return null;
		}
		if (!table.supportsDetails) {
			ErrorReporter.report(table.unavailableReason, "PivotTable detail unavailable: "); return null;
		}
		// Checked before opening, so a changed file fails before any part is parsed.
		requireUnchangedSource(source, table); checkCancelled(signal);
		try (ZipFile zip = open(source)) {
			// First pass over the definition collects only field names, which give the column
			// count.
			final CacheMetadata fieldMetadata = new CacheMetadata(true, null);
			scan(zip, table.definitionPart, fieldMetadata, signal);
			if (fieldMetadata.fields.isEmpty()) throw new IOException("Pivot cache has no fields");
			// Keeps a page within MAX_PAGE_CELLS cells.
			final int effectivePageSize = Math.min(pageSize,
					Math.max(1, MAX_PAGE_CELLS / fieldMetadata.fields.size()));
			// Records before offset are parsed but not kept, and the parse stops at the first
			// record past the page.
			final Records records = new Records(fieldMetadata.fields.size(), offset, effectivePageSize);
			scan(zip, table.recordsPart, records, signal);
			// Second pass resolves only the shared items referenced by this page.
			final CacheMetadata valueMetadata = new CacheMetadata(false, records.references);
			// Fills resolved only for the field and shared-index pairs collected in
			// records.references.
			scan(zip, table.definitionPart, valueMetadata, signal);
			final List<List<String>> rows = new ArrayList<>(records.rows.size()); int characters = 0;
			for (List<Value> record : records.rows) {
				checkCancelled(signal); final ArrayList<String> row = new ArrayList<>(record.size());
				// Position i is the field index, matching the valueIndex key that Records used
				// when recording the reference.
				for (int i = 0; i < record.size(); i++) {
					Value value = record.get(i); String result = value.text;
					// References are non-negative, while literal values carry -1 and their own
					// text.
					if (value.reference >= 0) {
						final Map<Integer, String> fieldValues = valueMetadata.resolved.get(i);
						result = fieldValues == null ? null : fieldValues.get(value.reference);
						if (result == null) throw new IOException("Invalid pivot shared-item index");
					}
					// Counts the final strings, including shared items resolved above.
					characters += result.length(); if (characters > MAX_PAGE_CHARACTERS) throw limit("Pivot detail page is too large");
					row.add(result);
				}
				rows.add(row);
			}
			// Checked again so a file replaced during the read is refused instead of returning
			// mixed data.
			requireUnchangedSource(source, table);
			return new Page(fieldMetadata.fields, rows, offset, records.hasMore,
					records.countHint, effectivePageSize);
		}
	}

	/**
	 * target has already been resolved to a ZIP entry name by resolvePart.
	 */
	private static final class Relationship {
		final String target, type; public Relationship(String target, String type) { this.target = target; this.type = type; }
	}

	/**
	 * Matches the sheet by exact name; if names repeat, the last match wins. A repeated cacheId
	 * also keeps only its last relationship id.
	 */
	private static final class WorkbookMetadata extends DefaultHandler {
		private final String sheetName;
		private String sheetRelationship;
		private final Map<String, String> cacheRelationships = new HashMap<>();
		public WorkbookMetadata(String sheetName) { this.sheetName = sheetName; }
		@Override public void startElement(String uri, String local, String qName, Attributes atts) {
			final String name = name(local, qName);
			if ("sheet".equals(name) && sheetName.equals(atts.getValue("name")))
				sheetRelationship = relationshipId(atts);
			else if ("pivotCache".equals(name)) {
				if (cacheRelationships.size() >= 16384) throw limit("Too many pivot caches");
				cacheRelationships.put(atts.getValue("cacheId"), relationshipId(atts));
			}
		}
	}

	/**
	 * depth is 1 on the root element, so location is read only as a direct child of
	 * pivotTableDefinition. The name defaults to "PivotTable" when the attribute is absent.
	 */
	private static final class PivotMetadata extends DefaultHandler {
		private String name = "PivotTable", reference, cacheId; private int depth;
		@Override public void startElement(String uri, String local, String qName, Attributes atts) {
			++depth; final String name = name(local, qName);
			if (depth == 1) {
				if ("pivotTableDefinition".equals(name)) {
					if (atts.getValue("name") != null) this.name = boundValue(atts.getValue("name"));
					cacheId = atts.getValue("cacheId");
				}
				else Logger2.error("Invalid pivot definition");
			} else if (depth == 2 && "location".equals(name)) reference = atts.getValue("ref");
		}
		@Override public void endElement(String uri, String local, String qName) { --depth; }
	}

	/**
	 * Used in two modes: collectFields gathers field names, and a non-null needed map gathers
	 * shared items. field is incremented on every cacheField in both modes, so its index lines up
	 * with record value positions either way. Expected nesting is pivotCacheDefinition,
	 * cacheFields, cacheField, sharedItems, item at depths 1 to 5.
	 */
	static final class CacheMetadata extends DefaultHandler {
		final List<String> fields = new ArrayList<>(); private int depth, field = -1, sharedIndex;
		private int fieldCharacters, resolvedCharacters; private boolean shared, olap;
		private final boolean collectFields; private final Map<Integer, Map<Integer, String>> needed;
		final Map<Integer, Map<Integer, String>> resolved = new HashMap<>();
		private String recordsRelationship; private boolean saveData = true;
		public CacheMetadata(boolean collectFields, Map<Integer, Map<Integer, String>> needed) {
			this.collectFields = collectFields; this.needed = needed;
		}
		@Override public void startElement(String uri, String local, String qName, Attributes atts) {
			++depth; final String name = name(local, qName);
			if (depth == 1) {
				if ("pivotCacheDefinition".equals(name)) {
					recordsRelationship = relationshipId(atts);
					// saveData defaults to true; only "0" or "false" turn it off.
					saveData = !"0".equals(atts.getValue("saveData")) &&
							!"false".equals(atts.getValue("saveData"));
					olap = "1".equals(atts.getValue("tupleCache")) ||
							"true".equals(atts.getValue("tupleCache"));
				} else Logger2.error("Invalid pivot cache definition");
			} else if (depth == 3 && "cacheField".equals(name)) {
				if (++field >= MAX_FIELDS) throw limit("Too many pivot cache fields");
				if (collectFields) {
					final String value = atts.getValue("name");
					final String fieldName = value == null ? "" : decode(boundValue(value));
					fieldCharacters += fieldName.length();
					if (fieldCharacters > MAX_FIELD_CHARACTERS) throw limit("Pivot field labels are too large");
					fields.add(fieldName);
				}
			} else if (depth == 4 && "sharedItems".equals(name)) { shared = true; sharedIndex = 0; }
			else if (depth == 5 && shared) {
				final Map<Integer, String> fieldValues = needed == null ? null : needed.get(field);
				if (fieldValues != null && fieldValues.containsKey(sharedIndex)) {
					final String value = literalValue(name, atts);
					resolvedCharacters += value.length();
					if (resolvedCharacters > MAX_PAGE_CHARACTERS)
						throw limit("Pivot detail shared values are too large");
					resolved.computeIfAbsent(field, _i -> new HashMap<>()).put(sharedIndex, value);
				}
				if (sharedIndex == Integer.MAX_VALUE) throw limit("Too many pivot shared items");
				++sharedIndex;
			} else if ("tupleCache".equals(name) || "cacheHierarchy".equals(name)) olap = true;
		}
		@Override public void endElement(String uri, String local, String qName) {
			// Runs before depth is decremented, so depth still equals the closing element's own
			// depth.
			if (depth == 4 && "sharedItems".equals(name(local, qName))) shared = false;
			--depth;
		}
	}

	/**
	 * Either a shared-item reference with null text, or -1 with literal text.
	 */
	private static final class Value {
		final int reference; final String text;
		public Value(int reference, String text) { this.reference = reference; this.text = text; }
	}

	// Thrown to stop parsing once a page is full.
	private static final class Stop extends RuntimeException {
		static final Stop INSTANCE = new Stop();
		private Stop() { super(null, null, false, false); }
	}

	/**
	 * rowIndex counts complete records only. With offset 200 and pageSize 100, records 0 to 199
	 * are skipped and 200 to 299 kept; the start of record 300 sets hasMore and stops the parse.
	 * If the file ends after record 299, hasMore stays false.
	 */
	static final class Records extends DefaultHandler {
		final List<List<Value>> rows = new ArrayList<>();
		final Map<Integer, Map<Integer, String>> references = new HashMap<>();
		final int fieldCount, offset, pageSize; private int rowIndex, valueIndex, depth, characters;
		private boolean inRecord, hasMore; private long countHint = -1; private List<Value> current;
		public Records(int fieldCount, int offset, int pageSize) {
			this.fieldCount = fieldCount; this.offset = offset; this.pageSize = pageSize;
		}
		@Override public void startElement(String uri, String local, String qName, Attributes atts) {
			++depth; final String name = name(local, qName);
			if (depth == 1) {
				if ("pivotCacheRecords".equals(name)) countHint = nonNegativeLong(atts.getValue("count"));
				else Logger2.error("Invalid pivot cache records");
			} else if (depth == 2 && "r".equals(name)) {
				// current stays null for records before offset, so their values are counted but
				// not stored.
				inRecord = true; valueIndex = 0; current = null;
				if (rowIndex >= offset) {
					if (rows.size() >= pageSize) {
						hasMore = true; throw Stop.INSTANCE;
					}
					current = new ArrayList<>(fieldCount);
				}
			} else if (depth == 3 && inRecord) {
				// Returns before advancing valueIndex, so extra values do not change the
				// completeness check.
				if (valueIndex >= fieldCount) { Logger2.error("Too many pivot record values"); return; }
				if (current != null) {
					if ("x".equals(name)) {
						// nonNegativeLong returns -1 for a missing or invalid v; an index above
						// Integer.MAX_VALUE cannot be cast safely. Both cases return before
						// advancing valueIndex.
						final long value = nonNegativeLong(atts.getValue("v"));
						if (value < 0 || value > Integer.MAX_VALUE) {
							Logger2.error("Invalid pivot shared-item index"); return;
						}
						current.add(new Value((int) value, null));
						// Marks the shared item for lookup in the cache definition.
						references.computeIfAbsent(valueIndex, _i -> new HashMap<>()).put((int) value, "");
					} else {
						final String value = literalValue(name, atts);
						characters += value.length();
						if (characters > MAX_PAGE_CHARACTERS) throw limit("Pivot detail page is too large");
						current.add(new Value(-1, value));
					}
				}
				++valueIndex;
			}
		}
		@Override public void endElement(String uri, String local, String qName) {
			if (depth == 2 && inRecord && "r".equals(name(local, qName))) {
				// Incomplete records are dropped and do not advance rowIndex, so offsets count
				// only complete records. depth is decremented here because of the early return.
				if (valueIndex != fieldCount) {
					Logger2.error("Incomplete pivot cache record");
					inRecord = false; current = null; --depth; return;
				}
				// current is null for records before offset, so only page records are added.
				if (current != null) rows.add(current);
				if (rowIndex == Integer.MAX_VALUE) throw limit("Too many pivot cache records");
				++rowIndex; inRecord = false;
				current = null;
			}
			--depth;
		}
	}

	/**
	 * The root relationships' officeDocument target comes first, with the conventional path as a
	 * fallback.
	 */
	private static String findWorkbookPart(ZipFile zip, CancelSignal signal) throws Exception {
		for (Relationship relationship : relationships(zip, "", signal).values())
			if (isType(relationship, "officeDocument")) return relationship.target;
		if (zip.getEntry("xl/workbook.xml") != null) return "xl/workbook.xml";
		IoErrors.fail("Workbook part missing"); return null;
	}

	/**
	 * The rels path sits in a _rels folder beside the part, for example "xl/workbook.xml" maps to
	 * "xl/_rels/workbook.xml.rels" and the root "" maps to "_rels/.rels". A missing rels part
	 * yields an empty map, and external targets are skipped. Insertion order is kept, which
	 * discover relies on for its fallback PivotTable order.
	 */
	private static Map<String, Relationship> relationships(ZipFile zip, String part,
			CancelSignal signal) throws Exception {
		final int slash = part.lastIndexOf('/');
		final String relationshipPart = part.isEmpty() ? "_rels/.rels" :
				new StringBuilder(part.substring(0, slash + 1)).append("_rels/")
				.append(part.substring(slash + 1)).append(".rels").toString();
		if (zip.getEntry(relationshipPart) == null) return Collections.emptyMap();
		final Map<String, Relationship> result = new LinkedHashMap<>();
		scan(zip, relationshipPart, new DefaultHandler() {
			@Override public void startElement(String uri, String local, String qName, Attributes atts) {
				if (!"Relationship".equals(name(local, qName)) ||
						"External".equalsIgnoreCase(atts.getValue("TargetMode"))) return;
				if (result.size() >= 20000) throw limit("Too many package relationships");
				final String id = atts.getValue("Id"), target = atts.getValue("Target"), type = atts.getValue("Type");
				if (id == null || target == null || type == null) { Logger2.error("Incomplete package relationship"); return; }
				if (result.put(id, new Relationship(resolvePart(part, target), type)) != null)
					Logger2.error("Duplicate package relationship");
			}
		}, signal);
		return result;
	}

	/**
	 * Resolves the target against the base part's folder and rejects schemes, authorities,
	 * queries, fragments, backslashes and paths escaping the root. Example: base
	 * "xl/worksheets/sheet1.xml" with "../pivotTables/pivotTable1.xml" gives
	 * "xl/pivotTables/pivotTable1.xml". A target starting with "/" is taken from the package root.
	 */
	public static String resolvePart(String basePart, String target) {
		try {
			final URI relativeTarget = new URI(target); if (relativeTarget.isAbsolute() || relativeTarget.getRawAuthority() != null ||
					relativeTarget.getRawQuery() != null || relativeTarget.getRawFragment() != null ||
					target.indexOf('\\') >= 0) throw new IllegalArgumentException("Unsafe package relationship target");
			final String resolved = new URI(null, null, "/" + basePart, null).resolve(relativeTarget)
					.normalize().getPath();
			// normalize keeps a leading ".." that climbs above the root, and the "/../" check
			// catches that case.
			if (resolved == null || !resolved.startsWith("/") || resolved.contains("/../") ||
					resolved.endsWith("/..") || resolved.contains("/./") ||
					resolved.indexOf('\\') >= 0 || resolved.indexOf('\0') >= 0)
				throw new IllegalArgumentException("Unsafe package relationship path");
			return resolved.substring(1);
		} catch (URISyntaxException e) {
			AppLogger.error("Invalid package relationship target", e); return null;
		}
	}

	/**
	 * Fails when the entry is missing and refuses entries whose declared size exceeds 256 MiB.
	 */
	private static void scan(ZipFile zip, String part, DefaultHandler handler,
			CancelSignal signal) throws Exception {
		checkCancelled(signal);
		ZipEntry entry = part == null ? null : zip.getEntry(part);
		if (entry == null) { IoErrors.fail(CodeUtils.concatTwo("Workbook part missing: ", part)); return; }
		if (entry.getSize() > 256L * 1024L * 1024L) throw limit("Pivot part is too large");
		// Checks for cancellation on every read and reads in bounded chunks.
		try (InputStream input = zip.getInputStream(entry);
				InputStream limited = new FilterInputStream(input) {
					@Override public int read() throws IOException {
						checkCancelled(signal); return super.read();
					}
					@Override public int read(byte[] buffer, int offset, int length) throws IOException {
						checkCancelled(signal);
						// Capping each read at 8192 bytes keeps cancellation checks frequent even
						// when the parser asks for large buffers.
						return super.read(buffer, offset, Math.min(length, 8192));
					}
				};
				SAXReader reader = SAXReader.forEvents(handler)) {
			reader.setFailureLoggingEnabled(false);
			try {
				reader.read(limited);
			} catch (Exception e) {
				// Walks the cause chain because the parser may wrap handler exceptions. Stop means
				// the page is full, and interruption is rethrown unchanged.
				for (Throwable t = e; t != null; t = t.getCause()) {
					if (t instanceof Stop) return;
					if (t instanceof InterruptedIOException) throw (InterruptedIOException) t;
				}
				throw e;
			}
		}
		checkCancelled(signal);
	}

	/**
	 * split with -1 keeps empty trailing parts, so "A1:" fails in parseCell instead of being read
	 * as a single cell.
	 */
	private static int[] parseRange(String value) throws IOException {
		if (value == null) { IoErrors.fail("Missing PivotTable range"); return null; }
		final String[] parts = value.split(":", -1);
		if (parts.length < 1 || parts.length > 2) { IoErrors.fail("Invalid PivotTable range"); return null; }
		final int[] first = parseCell(parts[0]), last = parseCell(parts[parts.length - 1]);
		if (last[0] < first[0] || last[1] < first[1]) {
			IoErrors.fail("Invalid PivotTable range order"); return null;
		}
		return new int[]{first[0], first[1], last[0], last[1]};
	}

	/**
	 * "$B$3" becomes {2, 1}. Only uppercase letters count as column letters, so a lowercase
	 * reference has no column and fails.
	 */
	private static int[] parseCell(String reference) throws IOException {
		final String value = reference.replace("$", ""); int column = 0, i = 0;
		for (; i < value.length(); ++i) {
			char c = value.charAt(i);
			if (c < 'A' || c > 'Z') break;
			// Bijective base 26: "AA" gives 1 and then 1 * 26 + 1 = 27; the limit 16384 is column
			// "XFD".
			column = column * 26 + c - 'A' + 1;
			if (column > 16384) { IoErrors.fail("Invalid PivotTable column"); return null; }
		}
		final long row = nonNegativeLong(value.substring(i));
		if (i == 0 || row < 1 || row > 1_048_576L) {
			IoErrors.fail("Invalid PivotTable cell reference"); return null;
		}
		return new int[]{(int) row - 1, column - 1};
	}

	/**
	 * The ZIP is closed before failing, so an oversized archive does not leak its handle.
	 */
	private static ZipFile open(File source) throws IOException {
		final ZipFile zip = new ZipFile(source);
		if (zip.size() > 20000) {
			zip.close(); IoErrors.fail("Too many workbook ZIP entries"); return null;
		}
		return zip;
	}

	private static void requireUnchangedSource(File source, Table table) throws IOException {
		if (!source.getCanonicalPath().equals(table.sourcePath) || source.length() != table.sourceLength ||
				source.lastModified() != table.sourceModified)
			IoErrors.fail("Workbook changed; reopen PivotTable details");
	}
	/**
	 * -1 marks a null, non-numeric or negative input, so callers can treat any negative result as
	 * absent or invalid.
	 */
	private static long nonNegativeLong(String value) {
		if (value == null) return -1; long parsed; try { parsed = Long.parseLong(value); } catch (NumberFormatException e) { return -1; }
		return parsed < 0 ? -1 : parsed;
	}
	/**
	 * Accepts the type under both the transitional and the strict OOXML relationship namespaces.
	 */
	private static boolean isType(Relationship relationship, String suffix) {
		return relationship != null && (CodeUtils.concatTwo("http://schemas.openxmlformats.org/officeDocument/2006/relationships/", suffix).equals(relationship.type)
				|| CodeUtils.concatTwo("http://purl.oclc.org/ooxml/officeDocument/relationships/", suffix).equals(relationship.type));
	}
	/**
	 * When the parser supplies no local name, the prefix is stripped from the qualified name.
	 */
	private static String name(String local, String qName) { return local == null || local.isEmpty() ? qName.substring(qName.indexOf(':') + 1) : local; }
	/**
	 * Returns the first attribute named id that is in a namespace ending in "/relationships" or is
	 * written literally as "r:id".
	 */
	private static String relationshipId(Attributes atts) {
		for (int i = 0; i < atts.getLength(); ++i) if ("id".equals(name(atts.getLocalName(i), atts.getQName(i))) &&
				(atts.getURI(i).endsWith("/relationships") || "r:id".equals(atts.getQName(i))))
			return atts.getValue(i); return null;
	}
	/**
	 * Unchecked, so handler methods declared without a throws clause can raise it; the cause
	 * carries the limit message.
	 */
	private static IllegalStateException limit(String message) {
		return new IllegalStateException(new DocumentReadLimitException(message));
	}
	/**
	 * Interruption or the signal cancels; the interrupt flag is read without being cleared.
	 */
	private static void checkCancelled(CancelSignal signal) throws InterruptedIOException {
		if (Thread.currentThread().isInterrupted() || signal != null && signal.isCancelled())
			TypeSwitch.throwInterrupted("Pivot detail request cancelled");
	}

	// Decodes OOXML _xHHHH_ character escapes.
	private static String decode(String value) {
		// Allocated only when the first escape is found, so strings without escapes are returned
		// as is.
		StringBuilder out = null;
		for (int i = 0; i < value.length(); ++i) {
			// j indexes the closing underscore of a seven-character escape such as _x0041_, which
			// decodes to 'A'. A sequence with a non-hex digit is copied unchanged.
			int j = i + 6;
			if (j < value.length() && value.charAt(i) == '_' && value.charAt(i + 1) == 'x' &&
					value.charAt(j) == '_') {
				int parsed = 0;
				for (int k = i + 2; k < j; ++k) {
					int digit = Character.digit(value.charAt(k), 16);
					if (digit < 0) { parsed = -1; break; }
					parsed = (parsed << 4) | digit;
				}
				if (parsed >= 0) {
					if (out == null) { out = new StringBuilder(value.length()); out.append(value, 0, i); }
					out.append((char) parsed); i = j; continue;
				}
			}
			if (out != null) out.append(value.charAt(i));
		}
		return out == null ? value : out.toString();
	}

	/**
	 * Throws the limit error rather than truncating, so oversized values never appear shortened.
	 */
	private static String boundValue(String value) {
		if (value.length() > MAX_VALUE_LENGTH) throw limit("Pivot value is too long");
		return value;
	}

	/**
	 * m yields an empty string and b yields TRUE or FALSE. Only s values are unescaped, while n, d
	 * and e values are returned unchanged after the length check.
	 */
	private static String literalValue(String type, Attributes atts) {
		if ("m".equals(type)) return "";
		final String value = atts.getValue("v"); if (value == null) { Logger2.error("Missing pivot value"); return null; }
		if ("b".equals(type)) {
			if ("1".equals(value) || "true".equals(value)) return "TRUE";
			if ("0".equals(value) || "false".equals(value)) return "FALSE";
			Logger2.error("Invalid pivot boolean value"); return null;
		}
		if ("s".equals(type) || "n".equals(type) || "d".equals(type) || "e".equals(type))
			return "s".equals(type) ? decode(boundValue(value)) : boundValue(value);
		Logger2.error(CodeUtils.concatTwo("Unsupported pivot value type: ", type)); return null;
	}
}
