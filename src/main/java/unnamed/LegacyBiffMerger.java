/*
 * Rebuilds the record stream of current, replacing each record that hasStringKey accepts with the
 * same-keyed record copied from base, then rewrites the little-endian offsets held by some records
 * so they point into the rebuilt bytes. parseRecords splits each array into records with 4-byte
 * headers (type, length), grouped into nested substreams that type 2057 opens and type 10 closes.
 * mergeWorkbooks compares the two lists, writes the merged bytes, then patches offsets through
 * resolveRecordIndex and isFormulaContinuation. Any structure the checks reject raises the
 * IOException from notEditableException. formatMessage and toSafeString build messages from '%s'
 * templates.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.telrario.office.util.DocumentReadMemoryGuard;

public abstract class LegacyBiffMerger {
	/**
	 * Rebuilds {@code current}, taking its keyed records from {@code base}, and rewrites the stream
	 * offsets stored in the rebuilt records.
	 */
	public static byte[] mergeWorkbooks(byte[] base, byte[] current) throws IOException {
		// 50331648 bytes is 48 MiB; the same cap bounds the merged output below.
		if (base.length > 50331648L
				|| current.length > 50331648L) {
			throw notEditableException();
		}

		DocumentReadMemoryGuard guard = new DocumentReadMemoryGuard();
		// Two bytes are estimated per base byte and three per current byte. For example, a
		// 1000-byte base and a 2000-byte current ask the guard about 8000 bytes.
		long estimatedBytes = (long) base.length * 2L + (long) current.length * 3L;
		guard.checkAllocation(estimatedBytes);

		ArrayList<BiffRecord> baseRecords = parseRecords(base);
		ArrayList<BiffRecord> currentRecords = parseRecords(current);
		DocumentReadMemoryGuard recordGuard = new DocumentReadMemoryGuard();
		// Allows 192 bytes per parsed record plus twice the length of current.
		long recordBytes = (long) baseRecords.size() * 192L
				+ (long) currentRecords.size() * 192L
				+ (long) current.length * 2L;
		recordGuard.checkAllocation(recordBytes);

		Map<String, byte[]> baseBytes = new LinkedHashMap<>();
		ArrayList<Integer> baseSheets = new ArrayList<>(), currentSheets = new ArrayList<>();

		int x, size;
		BiffRecord record;

		// Collects the substream type of each type-2057 record in order, and stores a full copy
		// (header plus payload) of each keyed record under its key.
		for (x = 0, size = baseRecords.size(); x < size; x++) {
			record = baseRecords.get(x);

			int type = record.type, length = record.length;

			if (type == 2057)
				baseSheets.add(record.substreamType);

			if (hasStringKey(record)) {
				if (record.type == 92 && length != 112)
					throw notEditableException();

				// A key that appears twice in base is rejected, because each later lookup can
				// return only one record per key.
				if (baseBytes.put(record.key(), Arrays.copyOfRange(base, record.offset, record.offset + 4 + length)) != null)
					throw notEditableException();
			}
		}

		for (x = 0, size = currentRecords.size(); x < size; x++) {
			record = currentRecords.get(x);

			if (record.type == 2057)
				currentSheets.add(record.substreamType);
		}

		// Both streams must open the same substream types in the same order, so their substreams
		// match up by position.
		if (!baseSheets.equals(currentSheets))
			throw notEditableException();

		ByteArrayOutputStream merged = new ByteArrayOutputStream(current.length);
		// Maps each written record's offset in current to its offset in merged. Dropped records
		// get no entry.
		HashMap<Integer, Integer> recordIndexMap = new HashMap<>();
		HashMap<Integer, BiffRecord> currentRecordMap = new HashMap<>();
		// Maps a substream number to the offset of its single type-94 record, which the type-523
		// check uses below.
		HashMap<Integer, Integer> currentTableHeaderMap = new HashMap<>();
		HashSet<String> seenCurrentKeys = new HashSet<>();
		HashSet<Integer> seenKeyedSheets = new HashSet<>();

		for (x = 0, size = currentRecords.size(); x < size; x++) {
			record = currentRecords.get(x);

			int index = record.offset, sheet = record.substream, type = record.type, length = record.length;

			currentRecordMap.put(index, record);

			// In substreams not of type 5, type 94 needs a 2-byte payload and may appear at most
			// once per substream.
			if (type == 94 && record.substreamType != 5)
				if (length != 2 || currentTableHeaderMap.put(sheet, index) != null)
					throw notEditableException();

			// Marks a substream once any of these record types appears in it.
			if (type == 520 || type == 513
					|| type == 515 || type == 638
					|| type == 189 || type == 190
					|| type == 253 || type == 516
					|| type == 517 || type == 6)
				seenKeyedSheets.add(sheet);

			byte[] newRecord = null;

			if (hasStringKey(record)) {
				// Keys must also be unique within current.
				if (!seenCurrentKeys.add(record.key()))
					throw notEditableException();

				if (type == 92) {
					if (length != 112)
						throw notEditableException();
				} else if (seenKeyedSheets.contains(sheet))
					// keyed records must come before the cell records of their substream
					throw notEditableException();

				newRecord = baseBytes.get(record.key());

				if (newRecord == null) {
					// empty keyed records that the base lacks are dropped
					if (type != 92) {
						// A record counts as empty if its length is 0, if its payload is a 2-byte
						// zero, or if its payload is 3 bytes with a zero short and a third byte of
						// 0 or 1. For example, payload 00 00 01 is dropped, while 00 00 02 fails.
						if (length == 0
								|| (length == 2
								&& readUnsignedShort(current, index + 4) == 0))
							continue;
						else if (length == 3
								&& readUnsignedShort(current, index + 4) == 0
								&& (current[index + 4 + 2] & 0xFF) <= 1)
							continue;
					}

					throw notEditableException();
				}
			}

			// The offset is recorded before the write, so merged.size() is where this record
			// starts in the rebuilt stream.
			recordIndexMap.put(index, merged.size());

			// A base record may differ in length from the current one, which shifts later offsets;
			// that shift is why the pass below remaps them.
			int writeLength = newRecord != null ? newRecord.length : length + 4;

			// Subtracting from the cap, rather than adding to the running size, keeps the check
			// from overflowing.
			if (writeLength > 50331648L - merged.size())
				throw notEditableException();

			if (newRecord != null)
				merged.write(newRecord, 0, newRecord.length);
			else
				merged.write(current, index, length + 4);
		}

		// Every base key must appear in current; otherwise a base-only keyed record would be
		// silently lost.
		if (!seenCurrentKeys.containsAll(baseBytes.keySet()))
			throw notEditableException();

		byte[] result = merged.toByteArray();

		// stored stream offsets still point into current; remap them to the rebuilt stream
		for (x = 0, size = currentRecords.size(); x < size; x++) {
			record = currentRecords.get(x);

			int index = record.offset, length = record.length;
			Integer newIndex = recordIndexMap.get(index);

			if (newIndex == null)
				// record was dropped
				continue;

			int type = record.type;

			// The first 4 payload bytes of this record must point to a type-2057 record in any
			// substream. They are rewritten to that record's new offset.
			if (type == 133 && record.substreamType == 5) {
				if (length < 4)
					throw notEditableException();

				writeIntLe(newIndex + 4, resolveRecordIndex(current, index + 4,
						2057, -1, recordIndexMap, currentRecordMap), result);
			} else if (type == 523) {
				// The payload is 16 fixed bytes followed by whole 4-byte offsets.
				if (length < 16 || (length - 16) % 4 != 0)
					throw notEditableException();

				// A zero at payload byte 12 means no target. Otherwise it must point to a type-85
				// record in the same substream.
				if (readUnsignedInt(index + 16, current) != 0L) {
					writeIntLe(newIndex + 16, resolveRecordIndex(current, index + 16,
							85, record.substream, recordIndexMap, currentRecordMap), result);
				}

				for (int i = 16; i < length; i += 4) {
					int offset = newIndex + 4 + i;
					long longValue = readUnsignedInt(index + 4 + i, current);

					if (longValue > Integer.MAX_VALUE)
						throw notEditableException();

					int mappedIndex = (int) longValue;

					// If the value does not land on a qualifying type-215 record, it is tried once
					// more minus 6 (4 + 2). This retry is allowed only when the substream's
					// type-94 record comes before this one. For example, 1006 becomes 1000.
					if (!isFormulaContinuation(currentRecordMap.get(mappedIndex), record)) {
						Integer tableHeaderIndex = currentTableHeaderMap.get(record.substream);

						if (tableHeaderIndex == null
								|| tableHeaderIndex >= index
								|| mappedIndex < 4 + 2)
							throw notEditableException();

						mappedIndex -= 4 + 2;

						if (!isFormulaContinuation(currentRecordMap.get(mappedIndex), record))
							throw notEditableException();
					}
					Integer mappedNewIndex = recordIndexMap.get(mappedIndex);

					if (mappedNewIndex == null)
						throw notEditableException();

					writeIntLe(offset, mappedNewIndex, result);
				}
			}
		}

		return result;
	}

	/**
	 * Splits data into records, tagging each with the number and type of its innermost open
	 * substream. The 100000-record cap, the nesting cap of 128, periodic guard checks and exact
	 * length checks reject malformed input.
	 */
	public static ArrayList<BiffRecord> parseRecords(byte[] data) throws IOException {
		if (data.length > 50331648L)
			throw notEditableException();

		ArrayList<BiffRecord> records = new ArrayList<>();
		ArrayDeque<int[]> openBlocks = new ArrayDeque<>();
		int index = 0;

		for (int offset = 0; offset < data.length; ) {
			if (data.length - offset < 4) {
				throw notEditableException();
			}
			int type = readUnsignedShort(data, offset);
			int length = readUnsignedShort(data, offset + 2);
			// An all-zero header ends the stream, and only zero bytes may follow it.
			if (type == 0 && length == 0) {
				// only zero padding may follow
				while (offset < data.length) {
					if (data[offset] != 0) throw notEditableException();
					offset++;
				}
				break;
			}
			if (length > data.length - offset - 4 || records.size() >= 100_000) {
				throw notEditableException();
			}
			// A substream record pushes its running number together with payload bytes 2–3, read
			// as its type.
			if (type == 2057) {
				if (length < 4 || openBlocks.size() >= 128) throw notEditableException();
				openBlocks.addLast(new int[]{
						index++,
						readUnsignedShort(data, offset + 6)});
			}
			// Every record must sit inside a substream, so data must begin with type 2057.
			if (openBlocks.isEmpty()) {
				throw notEditableException();
			}
			if ((records.size() & 0xFF) == 0) {
				// Here + binds tighter than <<, so the guard checks (size + 256) * 64 bytes; at
				// 512 records that is 768 * 64 = 49152.
				new DocumentReadMemoryGuard().checkAllocation((long) records.size() + 256L << 6);
			}
			int[] block = openBlocks.getLast();
			// A type-2057 record belongs to the substream it opens, and a type-10 record belongs
			// to the one it closes.
			records.add(new BiffRecord(type, length, offset, block[0], block[1]));
			if (type == 10) {
				if (length != 0) throw notEditableException();
				openBlocks.removeLast();
			}
			offset += length + 4;
		}
		if (!openBlocks.isEmpty()) {
			throw notEditableException();
		}
		return records;
	}

	/**
	 * Keyed records are type 92 inside substreams of type 5, and types 20 or 21 in any other
	 * substream.
	 */
	public static boolean hasStringKey(BiffRecord record) {
		int type = record.type, id = record.substreamType;
		return type == 92
				&& id == 5
				|| (type == 20
				|| type == 21)
				&& id != 5;
	}

	/**
	 * Accepts only a type-215 record in the same substream that comes after excl, with a length of
	 * 4 to 68 where length minus 4 is even. For example, length 12 passes and length 7 fails.
	 */
	public static boolean isFormulaContinuation(BiffRecord cont, BiffRecord excl) {
		return cont != null
				&& cont.type == 215
				&& cont.substream == excl.substream
				&& cont.offset > excl.offset
				&& cont.length >= 4 && (cont.length - 4) % 2 == 0
				&& cont.length <= 4 + 8 * 8;
	}

	/**
	 * Reads a 4-byte offset into current and requires a written record of the given type to start
	 * exactly there. When sheet is 0 or more, that record must also be in that substream; -1 skips
	 * the substream check. Returns the record's offset in the rebuilt stream.
	 */
	public static int resolveRecordIndex(byte[] record, int offset, int type, int sheet, HashMap<Integer, Integer> recordIndexMap, HashMap<Integer, BiffRecord> recordMap) throws IOException {
		long value = readUnsignedInt(offset, record);

		if (value > Integer.MAX_VALUE)
			throw notEditableException();

		int index = (int) value;
		BiffRecord selectedRecord = recordMap.get(index);
		Integer recordIndex = recordIndexMap.get(index);

		if (selectedRecord == null
				|| recordIndex == null
				|| selectedRecord.type != type
				|| sheet >= 0 && selectedRecord.substream != sheet)
			throw notEditableException();

		return recordIndex;
	}

	public static IOException notEditableException() {
		return new IOException("Legacy spreadsheet is not safely editable");
	}

	/**
	 * Little-endian: bytes 0x34 0x12 give 0x1234.
	 */
	public static int readUnsignedShort(byte[] data, int offset) {
		return data[offset] & 255
				| (data[offset + 1] & 255) << 8;
	}

	public static void writeIntLe(int offset, int value, byte[] target) {
		for (int x = 0; x < 4; x++)
			target[offset + x] = (byte) (value >>> (x << 3));
	}

	/**
	 * Returns a long so values above Integer.MAX_VALUE stay positive for the callers' range
	 * checks.
	 */
	public static long readUnsignedInt(int offset, byte[] data) {
		return data[offset] & 255L
				| (data[offset + 1] & 255L) << 8
				| (data[offset + 2] & 255L) << 16
				| (data[offset + 3] & 255L) << 24;
	}

	/**
	 * Fills each '%s' in turn with the next argument and appends leftover arguments in brackets.
	 * For example, ("a %s b", 1, 2) gives "a 1 b [2]", and surplus placeholders stay literal.
	 */
	public static String formatMessage(String template, Object... args) {
		int numArgs = args.length;

		// start substituting the arguments into the '%s' placeholders
		StringBuilder builder = new StringBuilder(template.length() + (numArgs << 4));
		int templateStart = 0;
		int i = 0;

		for (; i < args.length; i++) {
			int placeholderStart = template.indexOf("%s", templateStart);
			if (placeholderStart == -1)
				break;

			builder.append(template, templateStart, placeholderStart);
			builder.append(toSafeString(args[i]));
			templateStart = placeholderStart + 2;
		}
		builder.append(template, templateStart, template.length());

		// if we run out of placeholders, just append the remaining args
		if (i < args.length) {
			String separator = " [";

			for (; i < args.length; i++) {
				builder.append(separator);
				builder.append(toSafeString(args[i]));
				separator = ", ";
			}

			builder.append(']');
		}

		return builder.toString();
	}

	/**
	 * Returns "null" for null. If toString throws, it logs a warning and returns a fallback built
	 * from the class name, the identity hash and the exception's class name instead of
	 * propagating.
	 */
	public static String toSafeString(Object o) {
		if (o == null)
			return "null";

		try {
			return o.toString();
		} catch (Exception e) {
			/* Default toString() behavior - see Object.toString(). */
			String className = o.getClass().getName();
			String hash = Integer.toHexString(System.identityHashCode(o));
			String objectToString = StringConcat.concat(className, "@", hash,
					new StringBuilder(className.length() + 1 + hash.length()));
			Logger.getLogger("com.google.common.base.Strings")
					.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
							"Exception during lenientFormat for ".concat(objectToString), e);
			String exceptionName = e.getClass().getName();
			StringBuilder builder = new StringBuilder(objectToString.length() + 8 + exceptionName.length() + 1);
			ExceptionFactory.appendAll(builder, "<", objectToString, " threw ", exceptionName);
			return builder.append(">").toString();
		}
	}
}
