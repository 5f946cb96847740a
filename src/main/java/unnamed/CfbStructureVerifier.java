/*
 * Checks that a byte array is a well-formed compound file and, on that basis, finds, extracts or
 * rewrites the workbook stream inside it. parseHeader is the entry point for every other routine:
 * it checks the header, FAT, DIFAT, directory tree and mini FAT, and returns a CfbSectorTables
 * whose allocatedSectors array is then filled in further by each followChain call, so any sector
 * claimed by two chains is rejected. indexDirectory then maps each entry's slash-joined path to
 * its byte offset. replaceStream and breakWorkbookChain build a modified copy, and both run
 * validate on that copy before returning it. Any structural problem ends in the single exception
 * built by invalidFormat.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.telrario.office.fc.xls.BiffRootWorkbookSelection;
import net.telrario.office.util.CfbChainException;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;

/**
 * Holds only static members that work on caller-supplied byte arrays, with no state kept between
 * calls.
 */
public abstract class CfbStructureVerifier {
	/**
	 * The first eight bytes of every accepted document must equal these bytes, one by one.
	 */
	public static final byte[] COMPOUND_FILE_SIGNATURE = new byte[]{(byte)0xd0, (byte)0xcf, 0x11, (byte)0xe0,
			(byte)0xa1, (byte)0xb1, 0x1a, (byte)0xe1};

	// Walks a FAT chain, marking each visited sector; a negative count accepts any non-empty length.
	public static int[] followChain(byte[] data, long startSector, int expectedSectorCount, int[] fatSectorIndices, int sectorSize, boolean[] reservedSectors)
			throws LegacyFormatException {
		// A zero-length chain is valid only when its start is the end-of-chain marker 0xfffffffe,
		// and it yields an empty array without touching reservedSectors.
		if (expectedSectorCount == 0) {
			if (startSector != 0xfffffffeL) {
				throw invalidFormat();
			}
			return new int[0];
		}
		// With no expected count, a chain can never be longer than the number of sectors, so that
		// length bounds the result array.
		int capacity = expectedSectorCount < 0 ? reservedSectors.length : expectedSectorCount;
		int[] result = new int[capacity];
		int count = 0;
		long currentSector = startSector;
		while (currentSector != 0xfffffffeL) {
			int sectorIndex = checkSectorIndex(reservedSectors.length, currentSector);
			// A sector already marked means a loop in this chain or overlap with a chain walked
			// earlier on the same array; reaching capacity means the chain is longer than
			// declared.
			if (reservedSectors[sectorIndex] || count == capacity) {
				throw invalidFormat();
			}
			// Marks stay set after return or failure, so callers that share one array across
			// several walks get overlap detection between streams.
			reservedSectors[sectorIndex] = true;
			result[count++] = sectorIndex;
			currentSector = readFatEntry(sectorIndex, sectorSize, data, fatSectorIndices);
		}
		// An exact count must match precisely; an open count (negative) only has to be non-empty.
		if (expectedSectorCount >= 0 ? count != expectedSectorCount : count == 0) {
			throw invalidFormat();
		}
		// Example: an open walk over 40 sectors that stops after 3 returns a copy of length 3.
		return count == capacity ? result : Arrays.copyOf(result, count);
	}

	// Byte offset of a 128-byte directory entry.
	public static int sectorOffset(int entryIndex, int sectorSize, int[] directorySectorIndices) {
		// Example: 512-byte sectors hold 4 entries each, so entry 5 lies in directory chain sector
		// 1 at slot 1, which is (dir[1] + 1) * 512 + 128 bytes in.
		int entriesPerSector = sectorSize / 128;
		int directorySector = directorySectorIndices[entryIndex / entriesPerSector];
		return (directorySector + 1) * sectorSize + (entryIndex % entriesPerSector << 7);
	}

	/**
	 * Builds a path-to-offset map by walking the directory tree from the root's child link.
	 * Siblings keep the parent's path and only storages add a level. It relies on parseHeader
	 * having already proved that the tree is finite and acyclic, because it keeps no visited set
	 * of its own.
	 */
	public static LinkedHashMap indexDirectory(byte[] data, CfbSectorTables tables)
			throws LegacyFormatException {
		LinkedHashMap result = new LinkedHashMap();
		int[] directoryChain = tables.directorySectorIndices;
		int sectorSize = tables.sectorSize;
		// The root entry is directory entry 0, stored under the empty-string key; callers look it
		// up with "".
		result.put("", (directoryChain[0] + 1) * sectorSize);
		ArrayDeque pending = new ArrayDeque();
		// Offset 76 of a directory entry is its child link; 0xffffffff means the root has no
		// children.
		long rootChild = readUInt32(data, (directoryChain[0] + 1) * sectorSize + 76);
		if (rootChild != 0xffffffffL) {
			pending.add(new PendingDirEntry((int)rootChild, ""));
		}
		long nameResourceCount = 0L;
		while (!pending.isEmpty()) {
			// Taking from the tail makes the walk depth-first, and the LinkedHashMap keeps that
			// visiting order for callers that iterate it.
			PendingDirEntry entry = (PendingDirEntry)pending.removeLast();
			String path;
			int offset = CfbStructureVerifier.sectorOffset(entry.sector, sectorSize, directoryChain);
			int nameLength = CfbStructureVerifier.readUInt16(data, offset + 64);
			try {
				CharsetDecoder decoder = StandardCharsets.UTF_16LE.newDecoder();
				CodingErrorAction report = CodingErrorAction.REPORT;
				String name = decoder.onMalformedInput(report)
						.onUnmappableCharacter(report)
						.decode(ByteBuffer.wrap(data, offset, nameLength - 2)).toString();
				// A '/' or '\' inside a name would make path keys ambiguous, so such names are
				// refused.
				if (name.indexOf(47) >= 0 || name.indexOf(92) >= 0) {
					throw CfbStructureVerifier.invalidFormat();
				}
				// Rough memory estimate: 192 bytes per map entry plus 4 bytes per path character
				// so far, checked before the path string is built.
				nameResourceCount += (long)entry.path.length() + 1L + (long)name.length();
				new DocumentReadMemoryGuard()
						.checkAllocation(((long)result.size() + 1L) * 192L + (nameResourceCount << 2));
				path = new StringBuilder(entry.path).append('/').append(name).toString();
			} catch (CharacterCodingException exception) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// Two entries producing the same path would make lookups by name ambiguous, so a
			// duplicate is rejected.
			if (result.put(path, offset) != null) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// Offsets 68 and 72 are the left and right sibling links; siblings inherit the parent
			// path, not this entry's path.
			int[] relatedChildOffsets = new int[]{68, 72};
			for (int relatedOffset = 0; relatedOffset < 2; ++relatedOffset) {
				long related = CfbStructureVerifier.readUInt32(data, relatedChildOffsets[relatedOffset] + offset);
				if (related == 0xffffffffL) continue;
				pending.add(new PendingDirEntry((int)related, entry.path));
			}
			long child = CfbStructureVerifier.readUInt32(data, offset + 76);
			int objectType = data[offset + 66] & 0xFF;
			// Only storages (type 1) have children that add a path level; a stream's child link is
			// ignored here.
			if (objectType != 1 || child == 0xffffffffL) continue;
			pending.add(new PendingDirEntry((int)child, path));
		}
		return result;
	}

	/**
	 * Every structural rejection in this class uses one message; the exception is only built here,
	 * and callers throw it themselves.
	 */
	public static LegacyFormatException invalidFormat() {
		return new LegacyFormatException("Legacy spreadsheet is not safely editable");
	}

	/**
	 * Returns false only when the last path component is "Book" or "Workbook", ignoring case. For
	 * example, "/Workbook" gives false and "/Data" gives true.
	 */
	public static boolean isNotWorkbookName(String path) {
		int start = path.lastIndexOf(47) + 1;
		int length = path.length() - start;
		return (length != 4 || !path.regionMatches(true, start, "Book", 0, 4)) &&
				(length != 8 || !path.regionMatches(true, start, "Workbook", 0, 8));
	}

	/**
	 * Reads the FAT entry for a sector, meaning the next sector in its chain or a marker. Example:
	 * with 512-byte sectors (128 entries each), sector 300 is at FAT sector index 2, slot 44.
	 */
	public static long readFatEntry(int sectorIndex, int sectorSize, byte[] data, int[] fatSectorIndices)
			throws LegacyFormatException {
		int fatIndex;
		int entriesPerSector = sectorSize / 4;
		// A sector beyond the entries covered by the FAT list is treated as malformed rather than
		// read out of bounds.
		if ((fatIndex = sectorIndex / entriesPerSector) >= fatSectorIndices.length) {
			throw CfbStructureVerifier.invalidFormat();
		}
		return CfbStructureVerifier.readUInt32(data,
				(fatSectorIndices[fatIndex] + 1) * sectorSize + ((sectorIndex % entriesPerSector) << 2));
	}

	/**
	 * Checks the whole container up front: header fields, FAT and DIFAT placement, the FAT entry
	 * range, the directory tree and the mini FAT chain. It returns the sector tables that every
	 * other routine uses.
	 */
	public static CfbSectorTables parseHeader(byte[] data) throws LegacyFormatException {
		// The fixed upper bound keeps all sector arithmetic within int range.
		if (data == null || data.length < 512 || data.length > 50331648L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		for (int index = 0; index < 8; ++index) {
			if (data[index] == COMPOUND_FILE_SIGNATURE[index]) continue;
			throw CfbStructureVerifier.invalidFormat();
		}
		int majorVersion = CfbStructureVerifier.readUInt16(data, 26);
		int sectorShift = CfbStructureVerifier.readUInt16(data, 30);
		// byte order mark, mini sector shift, version/sector size pairing and mini stream cutoff
		if (CfbStructureVerifier.readUInt16(data, 28) != 65534 ||
				CfbStructureVerifier.readUInt16(data, 32) != 6 ||
				(majorVersion != 3 || sectorShift != 9) &&
				(majorVersion != 4 || sectorShift != 12) ||
				CfbStructureVerifier.readUInt32(data, 56) != 4096L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// Version 3 yields 512-byte sectors and version 4 yields 4096-byte sectors, the only two
		// pairings accepted above.
		int sectorSize = 1 << sectorShift;
		// The file must hold the header slot plus at least one sector, and must end on a sector
		// boundary.
		if (data.length < sectorSize << 1 || data.length % sectorSize != 0) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// The first sector-sized slot holds the header, so a 3072-byte file with 512-byte sectors
		// has 5 addressable sectors (0 to 4).
		int totalSectors = data.length / sectorSize - 1;
		int entriesPerSector = sectorSize / 4;
		long fatSectorCount = CfbStructureVerifier.readUInt32(data, 44);
		long miniFatSectorCount = CfbStructureVerifier.readUInt32(data, 64);
		long difatSectorCount = CfbStructureVerifier.readUInt32(data, 72);
		long directorySectorCount = CfbStructureVerifier.readUInt32(data, 40);
		// Version 3 must declare zero directory sectors and version 4 a nonzero count. The header
		// holds 109 FAT locations and each DIFAT sector adds entriesPerSector - 1 more, so with
		// 512-byte sectors and no DIFAT at most 109 FAT sectors fit. The FAT must also have an
		// entry for every sector.
		if (fatSectorCount < 1L || fatSectorCount > (long)totalSectors ||
				miniFatSectorCount > (long)totalSectors || difatSectorCount > (long)totalSectors ||
				directorySectorCount > (long)totalSectors || majorVersion == 3 && directorySectorCount != 0L ||
				majorVersion == 4 && directorySectorCount == 0L ||
				fatSectorCount > ((long)entriesPerSector - 1L) * difatSectorCount + 109L ||
				(long)entriesPerSector * fatSectorCount < (long)totalSectors) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// Offset 48 is the first directory sector, range-checked here before the directory chain
		// is followed.
		int rootDirectorySector = CfbStructureVerifier.checkSectorIndex(totalSectors,
				CfbStructureVerifier.readUInt32(data, 48));
		long firstMiniFatSector = CfbStructureVerifier.readUInt32(data, 60);
		long nextDifatSector = CfbStructureVerifier.readUInt32(data, 68);
		// An empty mini FAT must start at end-of-chain; otherwise its start must be a real sector.
		if (miniFatSectorCount == 0L ? firstMiniFatSector != 0xfffffffeL : firstMiniFatSector >= (long)totalSectors) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// With no DIFAT sectors the next-DIFAT pointer must be end-of-chain.
		int difatState = Long.signum(difatSectorCount);
		if (difatState == 0 ? nextDifatSector != 0xfffffffeL : nextDifatSector >= (long)totalSectors) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// Separate marks for FAT and DIFAT sectors let each list detect its own duplicates and any
		// sector placed in both lists.
		boolean[] difatSectors = new boolean[totalSectors];
		boolean[] fatSectors = new boolean[totalSectors];
		int[] fatSectorIndices = new int[(int)fatSectorCount];
		int collectedSectors = 0;
		// the header holds the first 109 FAT sector locations
		for (int entry = 0; entry < 109 && collectedSectors < fatSectorIndices.length; ++entry) {
			// Header slots past the declared FAT count are never read, because the loop stops once
			// enough locations are collected.
			int fatSectorIndex = CfbStructureVerifier.checkSectorIndex(totalSectors,
					CfbStructureVerifier.readUInt32(data, 76 + (entry << 2)));
			if (fatSectors[fatSectorIndex]) {
				throw CfbStructureVerifier.invalidFormat();
			}
			fatSectors[fatSectorIndex] = true;
			fatSectorIndices[collectedSectors++] = fatSectorIndex;
		}
		// Follows the DIFAT chain for exactly the declared number of sectors, reading FAT
		// locations from each one.
		for (long difatIndex = 0L; difatIndex < difatSectorCount; ++difatIndex) {
			int difatSector = CfbStructureVerifier.checkSectorIndex(totalSectors, nextDifatSector);
			// A DIFAT sector that is already a DIFAT or FAT sector would form a loop or a double
			// role.
			if (difatSectors[difatSector] || fatSectors[difatSector]) {
				throw CfbStructureVerifier.invalidFormat();
			}
			difatSectors[difatSector] = true;
			int difatOffset = (difatSector + 1) * sectorSize;
			// Only entriesPerSector - 1 entries hold FAT locations, since the last slot is the
			// link read below.
			for (int entry = 0; entry < entriesPerSector - 1 &&
					collectedSectors < fatSectorIndices.length; ++entry, ++collectedSectors) {
				int fatSectorIndex = CfbStructureVerifier.checkSectorIndex(totalSectors,
						CfbStructureVerifier.readUInt32(data, difatOffset + (entry << 2)));
				if (fatSectors[fatSectorIndex] || difatSectors[fatSectorIndex]) {
					throw CfbStructureVerifier.invalidFormat();
				}
				fatSectors[fatSectorIndex] = true;
				fatSectorIndices[collectedSectors] = fatSectorIndex;
			}
			// the last entry of a DIFAT sector links to the next one
			nextDifatSector = CfbStructureVerifier.readUInt32(data, difatOffset + sectorSize - 4);
		}
		// After the declared DIFAT sectors the chain must end, and together the header and DIFAT
		// must have provided exactly fatSectorCount locations.
		if (difatState > 0 && nextDifatSector != 0xfffffffeL || collectedSectors != fatSectorIndices.length) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// Each FAT entry must be a valid sector number or one of the four reserved markers at or
		// above 0xfffffffc; any other value is rejected.
		for (int fatIndex = 0; fatIndex < fatSectorIndices.length; ++fatIndex) {
			int fatSectorOffset = (fatSectorIndices[fatIndex] + 1) * sectorSize;
			for (int entry = 0; entry < entriesPerSector; ++entry) {
				long value = CfbStructureVerifier.readUInt32(data, fatSectorOffset + (entry << 2));
				if (value < (long)totalSectors || value >= 4294967292L) continue;
				throw CfbStructureVerifier.invalidFormat();
			}
		}
		boolean[] allocatedSectors = new boolean[totalSectors];
		for (int sector = 0; sector < totalSectors; ++sector) {
			if (fatSectors[sector]) {
				// Each FAT sector must be marked 0xfffffffd in the FAT itself. It is then reserved
				// so that no stream chain can claim it.
				if (CfbStructureVerifier.readFatEntry(sector, sectorSize, data, fatSectorIndices) != 4294967293L) {
					throw CfbStructureVerifier.invalidFormat();
				}
				allocatedSectors[sector] = true;
			}
			if (!difatSectors[sector]) continue;
			// Each DIFAT sector must be marked 0xfffffffc in the FAT, and it is reserved the same
			// way.
			if (CfbStructureVerifier.readFatEntry(sector, sectorSize, data, fatSectorIndices) != 4294967292L) {
				throw CfbStructureVerifier.invalidFormat();
			}
			allocatedSectors[sector] = true;
		}
		// Version 4 declares the directory length, so the chain must match it exactly; version 3
		// accepts any non-empty chain (-1).
		int expectedDirectorySectors = majorVersion == 4 ? (int)directorySectorCount : -1;
		int[] directorySectorIndices = CfbStructureVerifier.followChain(data, rootDirectorySector,
				expectedDirectorySectors, fatSectorIndices, sectorSize, allocatedSectors);
		// Each directory sector holds sectorSize / 128 entries, for example 4 per 512-byte sector.
		int directoryEntryTotal = sectorSize / 128 * directorySectorIndices.length;
		boolean[] directoryVisited = new boolean[directoryEntryTotal];
		// Entry 0 is the root; marking it visited up front, together with enqueueSector rejecting
		// index 0, stops any link from pointing back to it.
		directoryVisited[0] = true;
		int directoryEntriesWalked = 0;
		int rootEntryOffset = CfbStructureVerifier.sectorOffset(0, sectorSize, directorySectorIndices);
		// The root must be type 5 and have no siblings.
		if ((data[rootEntryOffset + 66] & 0xFF) != 5 ||
				CfbStructureVerifier.readUInt32(data, rootEntryOffset + 68) != 4294967295L ||
				CfbStructureVerifier.readUInt32(data, rootEntryOffset + 72) != 4294967295L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// entries are queued as depth << 32 | entry index
		ArrayDeque<Long> pending = new ArrayDeque<Long>();
		// The root's child starts at depth 1. Sibling links keep their depth and child links add
		// one, so depth counts storage nesting.
		CfbStructureVerifier.enqueueSector(pending, CfbStructureVerifier.readUInt32(data, rootEntryOffset + 76), 1,
				directoryEntryTotal);
		while (!pending.isEmpty()) {
			// The low 32 bits hold the entry index and the high 32 bits hold the depth.
			long packed = pending.removeLast();
			int sector = (int)packed;
			int depth = (int)(packed >>> 32);
			// A second visit means a cycle or a shared entry, and the walk is capped at 100000
			// entries in total.
			if (directoryVisited[sector] || ++directoryEntriesWalked > 100000) {
				throw CfbStructureVerifier.invalidFormat();
			}
			directoryVisited[sector] = true;
			int offset = CfbStructureVerifier.sectorOffset(sector, sectorSize, directorySectorIndices);
			int objectType = data[offset + 66] & 0xFF;
			int nameLength = CfbStructureVerifier.readUInt16(data, offset + 64);
			// Only storages and streams may appear below the root. Names must be an even 2 to 64
			// bytes long and end in a zero UTF-16 character.
			if (objectType != 1 && objectType != 2 || nameLength < 2 || nameLength > 64 ||
					(nameLength & 1) != 0 || data[offset + nameLength - 2] != 0 ||
					data[offset + nameLength - 1] != 0) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// Storages nested deeper than 128 levels are refused.
			if (objectType == 1 && depth > 128) {
				throw CfbStructureVerifier.invalidFormat();
			}
			CfbStructureVerifier.enqueueSector(pending, CfbStructureVerifier.readUInt32(data, offset + 68), depth,
					directoryEntryTotal);
			CfbStructureVerifier.enqueueSector(pending, CfbStructureVerifier.readUInt32(data, offset + 72), depth,
					directoryEntryTotal);
			long child = CfbStructureVerifier.readUInt32(data, offset + 76);
			if (objectType == 1) {
				CfbStructureVerifier.enqueueSector(pending, child, depth + 1, directoryEntryTotal);
				continue;
			}
			// A stream must have no child, a zero high size word at offset 124, and a low size at
			// offset 120 no larger than the fixed limit.
			if (child != 0xffffffffL || CfbStructureVerifier.readUInt32(data, offset + 124) != 0L ||
					CfbStructureVerifier.readUInt32(data, offset + 120) > 67108864L) {
				throw CfbStructureVerifier.invalidFormat();
			}
		}
		// Every directory slot not reached from the root must be unused (type 0).
		for (int sector = 1; sector < directoryEntryTotal; ++sector) {
			if (directoryVisited[sector]) continue;
			int offset = CfbStructureVerifier.sectorOffset(sector, sectorSize, directorySectorIndices);
			if (data[offset + 66] != 0) {
				throw CfbStructureVerifier.invalidFormat();
			}
		}
		// The mini FAT must occupy exactly its declared number of sectors. This walk also reserves
		// those sectors in allocatedSectors.
		int[] miniFatSectorIndices = CfbStructureVerifier.followChain(data, firstMiniFatSector,
				(int)miniFatSectorCount, fatSectorIndices, sectorSize, allocatedSectors);
		// allocatedSectors now marks the FAT, DIFAT, directory and mini FAT sectors, and later
		// walks add stream sectors to it.
		return new CfbSectorTables(sectorSize, fatSectorIndices, directorySectorIndices, miniFatSectorIndices,
				allocatedSectors);
	}

	/**
	 * Queues a directory link with its depth. The no-link value 0xffffffff is skipped, and links
	 * to the root or past the last entry are rejected.
	 */
	public static void enqueueSector(ArrayDeque<Long> pending, long sector, int depth, int totalEntries)
			throws LegacyFormatException {
		if (sector == 0xffffffffL) {
			return;
		}
		if (sector == 0L || sector >= (long)totalEntries) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// Example: depth 2 and entry 7 pack to 0x0000000200000007.
		pending.addLast(((long)depth << 32) | sector);
	}

	/**
	 * Writes the low 32 bits of value in little-endian order.
	 */
	public static void writeUInt32(byte[] data, int offset, long value) {
		for (int index = 0; index < 4; ++index) {
			data[offset + index] = (byte)(value >>> (index << 3));
		}
	}

	/**
	 * Returns the name of the top-level stream chosen by BiffRootWorkbookSelection, but only when
	 * the document validates, its stream sizes add up to no more than the file size, and the
	 * chosen stream is at least 20 and under 4096 bytes.
	 */
	public static String findWorkbookName(byte[] documentBytes) throws LegacyFormatException {
		BiffRootWorkbookSelection workbookSelection = new BiffRootWorkbookSelection();
		CfbStructureVerifier.validate(documentBytes);
		CfbSectorTables tables = CfbStructureVerifier.parseHeader(documentBytes);
		Map entries = CfbStructureVerifier.indexDirectory(documentBytes, tables);
		long totalBytes = 0L;
		// Entries come in the depth-first order recorded by indexDirectory, which is the order in
		// which they are offered to the selection.
		for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
			int offset = (Integer)entry.getValue();
			int objectType = documentBytes[offset + 66];
			// The running total of stream sizes must never exceed the document length.
			if (objectType == 2) {
				totalBytes += CfbStructureVerifier.readUInt32(documentBytes, offset + 120);
				if (totalBytes > (long)documentBytes.length) {
					throw CfbStructureVerifier.invalidFormat();
				}
			}
			String path = (String)entry.getKey();
			// Only direct children of the root, whose paths have no second '/', are offered as
			// workbook candidates.
			if (path.isEmpty() || path.indexOf(47, 1) >= 0) continue;
			String name = path.substring(1);
			workbookSelection.consider(name, entry, objectType == 2);
		}
		Map.Entry workbookEntry = (Map.Entry)workbookSelection.recoveryCandidate();
		if (workbookEntry == null) {
			throw CfbStructureVerifier.invalidFormat();
		}
		long workbookLength = CfbStructureVerifier.readUInt32(documentBytes, (Integer)workbookEntry.getValue() + 120);
		// A result under 4096 bytes means the workbook is one of the streams kept in the mini
		// stream.
		if (workbookLength < 20L || workbookLength >= 4096L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// Drops the leading '/' so the caller gets the bare stream name.
		return ((String)workbookEntry.getKey()).substring(1);
	}

	/**
	 * Moves a small stream whose bytes sit in regular FAT sectors into the mini stream. The
	 * target's sectors are appended to the mini stream chain, mini FAT entries are added to cover
	 * them, and the target's start is pointed at the new mini sectors. replacementBytes must
	 * equal, byte for byte, the data already in those sectors.
	 */
	public static byte[] replaceStream(String streamName, byte[] documentBytes, byte[] replacementBytes)
			throws InterruptedIOException, LegacyFormatException {
		CfbSectorTables tables = CfbStructureVerifier.parseHeader(documentBytes);
		boolean[] allocatedSectors = tables.allocatedSectors;
		int[] fatSectorIndices = tables.fatSectorIndices;
		int[] miniFatSectorIndices = tables.miniFatSectorIndices;
		Map entries = CfbStructureVerifier.indexDirectory(documentBytes, tables);
		Integer targetOffset = (Integer)entries.get("/".concat(streamName));
		int rootOffset = (Integer)entries.get("");
		int sectorSize = tables.sectorSize;
		int entriesPerSector = sectorSize / 4;
		// The target must be an existing stream whose recorded size equals the replacement length,
		// which must be 1 to 4095 bytes, and the root size must have a zero high word.
		if (targetOffset == null || documentBytes[targetOffset + 66] != 2 ||
				replacementBytes.length == 0 || replacementBytes.length >= 4096 ||
				CfbStructureVerifier.readUInt32(documentBytes, targetOffset + 120) != (long)replacementBytes.length ||
				CfbStructureVerifier.readUInt32(documentBytes, rootOffset + 124) != 0L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		long miniStreamSize = CfbStructureVerifier.readUInt32(documentBytes, rootOffset + 120);
		// The mini stream must consist of whole 64-byte mini sectors and must fit in the file.
		if (miniStreamSize > (long)(documentBytes.length - sectorSize) || miniStreamSize % 64L != 0L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		long firstMiniSector = CfbStructureVerifier.readUInt32(documentBytes, rootOffset + 116);
		// Following the mini stream chain reserves its sectors, so the target's chain cannot
		// overlap them later.
		int[] miniStreamSectors = CfbStructureVerifier.followChain(documentBytes, firstMiniSector,
				(int)MathHelper.ceilDivide(miniStreamSize, (long)sectorSize, 1L, (long)sectorSize), fatSectorIndices,
				sectorSize, allocatedSectors);
		// One flag per 64-byte mini sector, for spotting mini chains that loop or share sectors.
		boolean[] visitedMiniSectors = new boolean[(int)(miniStreamSize / 64L)];
		// Every other stream is walked so that its sectors are reserved before the target's chain
		// is followed, which rejects any overlap with the target.
		for (Object entryOffsetObject : entries.values()) {
			int entryOffset = (Integer)entryOffsetObject;
			if (entryOffset == targetOffset || documentBytes[entryOffset + 66] != 2) continue;
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedIOException();
			}
			long streamLength = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 120);
			long startSector = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 116);
			if (streamLength > (long)(documentBytes.length - sectorSize)) {
				throw CfbStructureVerifier.invalidFormat();
			}
			if (streamLength == 0L) {
				if (startSector != 0xfffffffeL) {
					throw CfbStructureVerifier.invalidFormat();
				}
				continue;
			}
			// Streams of 4096 bytes or more live in regular sectors and are checked through the
			// shared FAT walk.
			if (streamLength >= 4096L) {
				long fatSectors = MathHelper.ceilDivide(streamLength, (long)sectorSize, 1L, (long)sectorSize);
				CfbStructureVerifier.followChain(documentBytes, startSector, (int)fatSectors, fatSectorIndices,
						sectorSize, allocatedSectors);
				continue;
			}
			// Smaller streams take one mini sector per 64 bytes, following mini FAT links, and
			// must end at end-of-chain.
			long head = startSector;
			for (int remaining = (int)streamLength; remaining > 0; remaining -= 64) {
				int chainHead = CfbStructureVerifier.checkSectorIndex(visitedMiniSectors.length, head);
				int miniFatIndex = chainHead / entriesPerSector;
				if (visitedMiniSectors[chainHead] || miniFatIndex >= miniFatSectorIndices.length) {
					throw CfbStructureVerifier.invalidFormat();
				}
				visitedMiniSectors[chainHead] = true;
				head = CfbStructureVerifier.readUInt32(documentBytes, (miniFatSectorIndices[miniFatIndex] + 1) * sectorSize +
						((chainHead % entriesPerSector) << 2));
			}
			if (head != 0xfffffffeL) {
				throw CfbStructureVerifier.invalidFormat();
			}
		}
		// The target is followed as a regular FAT chain sized for its length, which is where this
		// routine expects its bytes to be.
		int[] replacementSectors = CfbStructureVerifier.followChain(documentBytes,
				CfbStructureVerifier.readUInt32(documentBytes, targetOffset + 116),
				(replacementBytes.length + sectorSize - 1) / sectorSize, fatSectorIndices, sectorSize,
				allocatedSectors);
		// Byte index i lives in chain sector i / sectorSize at position i % sectorSize; any
		// mismatch with the replacement aborts.
		for (int index = 0; index < replacementBytes.length; ++index) {
			int sectorIndex = replacementSectors[index / sectorSize];
			if (documentBytes[(sectorIndex + 1) * sectorSize + index % sectorSize] == replacementBytes[index]) continue;
			throw CfbStructureVerifier.invalidFormat();
		}
		// Example: 512-byte sectors with a 2-sector mini stream give 16 mini sectors; a 100-byte
		// replacement needs 2 more, 18 in total.
		int currentMiniSectors = sectorSize / 64 * miniStreamSectors.length;
		int requiredMiniSectors = (replacementBytes.length + 63) / 64;
		int totalMiniSectors = currentMiniSectors + requiredMiniSectors;
		// The mini FAT grows only when the mini sectors would exceed its entries; with 128 entries
		// per sector, 18 mini sectors fit in one.
		int requiredMiniFatSectors = Math.max(miniFatSectorIndices.length,
				(totalMiniSectors + entriesPerSector - 1) / entriesPerSector);
		int newMiniFatSectors = requiredMiniFatSectors - miniFatSectorIndices.length;
		int usedSectors = allocatedSectors.length;
		// New mini FAT sectors need FAT entries to exist for them, and the grown file must stay
		// within the size bound.
		if (usedSectors + (long)newMiniFatSectors > (long)entriesPerSector * fatSectorIndices.length ||
				(long)documentBytes.length + (long)newMiniFatSectors * (long)sectorSize > 50331648L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		int[] expandedMiniFatSectors = Arrays.copyOf(miniFatSectorIndices, requiredMiniFatSectors);
		new DocumentReadMemoryGuard()
				.checkAllocation((long)documentBytes.length + (long)newMiniFatSectors * (long)sectorSize);
		// The copy is padded with zero bytes for the new sectors, which are then filled below.
		byte[] expandedDocument = Arrays.copyOf(documentBytes, newMiniFatSectors * sectorSize + documentBytes.length);
		// new mini FAT sectors are appended after the last existing sector
		for (int newIndex = 0; newIndex < newMiniFatSectors; ++newIndex) {
			// New sectors take the numbers just past the last existing sector, which is why they
			// are appended at the end of the file.
			int newSector = usedSectors + newIndex;
			int miniFatIndex = miniFatSectorIndices.length + newIndex;
			// The FAT entry for each new sector must currently read free (0xffffffff).
			if (CfbStructureVerifier.readFatEntry(newSector, sectorSize, documentBytes, fatSectorIndices) != 4294967295L) {
				throw CfbStructureVerifier.invalidFormat();
			}
			int newSectorOffset = (newSector + 1) * sectorSize;
			// Filling with 0xFF makes every entry in the new mini FAT sector read as free.
			Arrays.fill(expandedDocument, newSectorOffset, newSectorOffset + sectorSize, (byte)-1);
			expandedMiniFatSectors[miniFatIndex] = newSector;
			// The first mini FAT sector is recorded at header offset 60; later ones are linked
			// from the previous mini FAT sector through the FAT.
			if (miniFatIndex == 0) {
				CfbStructureVerifier.writeUInt32(expandedDocument, 60, newSector);
			} else {
				CfbStructureVerifier.writeFatEntry(expandedDocument, tables, expandedMiniFatSectors[miniFatIndex - 1], newSector);
			}
			// Each new sector is marked end-of-chain, and the next iteration's link overwrites
			// that mark on the previous sector.
			CfbStructureVerifier.writeFatEntry(expandedDocument, tables, newSector, 4294967294L);
		}
		if (newMiniFatSectors != 0) {
			// Header offset 64 holds the mini FAT sector count.
			CfbStructureVerifier.writeUInt32(expandedDocument, 64, requiredMiniFatSectors);
		}
		// Chains the new mini sectors in order, each pointing to the next and the last to
		// end-of-chain; for example, 16 points to 17 and 17 ends.
		for (int newMiniSector = 0; newMiniSector < requiredMiniSectors; ++newMiniSector) {
			int nextMiniSector = currentMiniSectors + newMiniSector;
			int miniFatOffset = (expandedMiniFatSectors[nextMiniSector / entriesPerSector] + 1) * sectorSize +
					((nextMiniSector % entriesPerSector) << 2);
			// A mini FAT slot already in use would mean the new mini sectors overlap existing
			// data.
			if (CfbStructureVerifier.readUInt32(expandedDocument, miniFatOffset) != 4294967295L) {
				throw CfbStructureVerifier.invalidFormat();
			}
			CfbStructureVerifier.writeUInt32(expandedDocument, miniFatOffset,
					newMiniSector + 1 == requiredMiniSectors ? 4294967294L : nextMiniSector + 1);
		}
		// the replacement sectors become the tail of the mini stream
		if (miniStreamSectors.length == 0) {
			// With an empty mini stream, the replacement sectors become the whole mini stream and
			// the root's start points at them.
			CfbStructureVerifier.writeUInt32(expandedDocument, rootOffset + 116, replacementSectors[0]);
		} else {
			CfbStructureVerifier.writeFatEntry(expandedDocument, tables,
					miniStreamSectors[miniStreamSectors.length - 1], replacementSectors[0]);
		}
		// The root size becomes the total mini sector count times 64, for example 18 << 6 = 1152.
		CfbStructureVerifier.writeUInt32(expandedDocument, rootOffset + 120, (long)totalMiniSectors << 6);
		// The target now starts at the first mini sector of the appended region.
		CfbStructureVerifier.writeUInt32(expandedDocument, targetOffset + 116, currentMiniSectors);
		// The rewritten copy must pass full validation before it is returned.
		CfbStructureVerifier.validate(expandedDocument);
		return expandedDocument;
	}

	/**
	 * Repairs a document in which the mini stream's FAT chain runs on past its declared length
	 * into the start of the /Workbook stream, by ending the chain early. Returns null when the
	 * document already validates.
	 */
	public static byte[] breakWorkbookChain(byte[] documentBytes) throws LegacyFormatException {
		int[] workbookSectors = null;
		try {
			// Any rejection from validate leads to the repair path in the catch block.
			CfbStructureVerifier.validate(documentBytes);
			// a document that already validates needs no repair
			return null;
		} catch (IOException ignored) {
			CfbSectorTables tables = CfbStructureVerifier.parseHeader(documentBytes);
			boolean[] allocatedSectors = tables.allocatedSectors;
			int[] fatSectorIndices = tables.fatSectorIndices;
			int sectorSize = tables.sectorSize;
			int rootOffset = (tables.directorySectorIndices[0] + 1) * sectorSize;
			// The root's size must have a zero high word.
			if (CfbStructureVerifier.readUInt32(documentBytes, rootOffset + 124) != 0L) {
				throw CfbStructureVerifier.invalidFormat();
			}
			long rootLength = CfbStructureVerifier.readUInt32(documentBytes, rootOffset + 120);
			// The mini stream must be non-empty and fit in the file.
			if (rootLength < 1L || rootLength > (long)(documentBytes.length - sectorSize)) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// The number of sectors the declared mini stream length covers.
			int rootSectorCount = (int)MathHelper.ceilDivide(rootLength, (long)sectorSize, 1L, (long)sectorSize);
			long nextSector = CfbStructureVerifier.readUInt32(documentBytes, rootOffset + 116);
			int lastSector = -1;
			// walk the mini stream for its declared length; its chain is expected to run on into another stream
			for (int index = 0; index < rootSectorCount; ++index) {
				// Each sector of the mini stream is reserved as it is walked, so a loop inside
				// that span is rejected.
				lastSector = CfbStructureVerifier.checkSectorIndex(allocatedSectors.length, nextSector);
				if (allocatedSectors[lastSector]) {
					throw CfbStructureVerifier.invalidFormat();
				}
				allocatedSectors[lastSector] = true;
				nextSector = CfbStructureVerifier.readFatEntry(lastSector, sectorSize, documentBytes, fatSectorIndices);
			}
			// After the declared length the link must still name a real sector, since this repair
			// applies only to a chain that continues past its length.
			if (nextSector >= (long)allocatedSectors.length) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// One flag per 64-byte mini sector, rounded up from the root length.
			boolean[] visitedMiniSectors = new boolean[(int)((rootLength + 63L) / 64L)];
			for (Map.Entry entry : (Set<Map.Entry>) CfbStructureVerifier.indexDirectory(documentBytes, tables).entrySet()) {
				int entryOffset = (Integer)entry.getValue();
				if ((documentBytes[entryOffset + 66] & 0xFF) != 2) continue;
				long streamLength = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 120);
				long startSector = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 116);
				if (streamLength == 0L) {
					if (startSector != 0xfffffffeL) {
						throw CfbStructureVerifier.invalidFormat();
					}
					continue;
				}
				// Every large stream is followed so that its sectors are reserved; the result is
				// kept only for the top-level "/Workbook" entry, matched case-insensitively.
				if (streamLength >= 4096L) {
					int[] previousWorkbookSectors = workbookSectors;
					workbookSectors = CfbStructureVerifier.followChain(documentBytes, startSector,
							(int)MathHelper.ceilDivide(streamLength, (long)sectorSize, 1L, (long)sectorSize),
							fatSectorIndices, sectorSize, allocatedSectors);
					// A second large "/Workbook" entry is rejected.
					if ("/Workbook".equalsIgnoreCase((String)entry.getKey())) {
						if (previousWorkbookSectors != null) {
							throw CfbStructureVerifier.invalidFormat();
						}
					} else {
						// For any other large stream, the walk is done only to reserve its
						// sectors, and the earlier workbook result is restored.
						workbookSectors = previousWorkbookSectors;
					}
					continue;
				}
				// Small streams are walked through the mini FAT with one mini sector per 64 bytes,
				// and must end at end-of-chain.
				int chainLength = (int)((streamLength + 63L) / 64L);
				for (int index = 0; index < chainLength; ++index) {
					int miniSector = CfbStructureVerifier.checkSectorIndex(visitedMiniSectors.length, startSector);
					if (visitedMiniSectors[miniSector]) {
						throw CfbStructureVerifier.invalidFormat();
					}
					visitedMiniSectors[miniSector] = true;
					int entriesPerSector = sectorSize / 4;
					int miniFatIndex = miniSector / entriesPerSector;
					int[] miniFatSectorIndices = tables.miniFatSectorIndices;
					if (miniFatIndex >= miniFatSectorIndices.length) {
						throw CfbStructureVerifier.invalidFormat();
					}
					startSector = CfbStructureVerifier.readUInt32(documentBytes,
							(miniFatSectorIndices[miniFatIndex] + 1) * sectorSize + (miniSector % entriesPerSector << 2));
				}
				if (startSector != 0xfffffffeL) {
					throw CfbStructureVerifier.invalidFormat();
				}
			}
			// The mini stream's overrun link must point exactly at the workbook's first sector.
			if (workbookSectors == null || workbookSectors.length == 0 || nextSector != (long)workbookSectors[0]) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// Checks the memory needed for the full copy before cloning.
			new DocumentReadMemoryGuard().checkAllocation(documentBytes.length);
			byte[] outputDocument = documentBytes.clone();
			// end the mini stream chain where it ran into the workbook
			CfbStructureVerifier.writeFatEntry(outputDocument, tables, lastSector, 4294967294L);
			// The single-entry change must leave a document that passes validate, or nothing is
			// returned.
			CfbStructureVerifier.validate(outputDocument);
			return outputDocument;
		}
	}

	/**
	 * Range-checks a sector or entry number against a count and narrows it to int.
	 */
	public static int checkSectorIndex(int sectorCount, long sectorIndex)
			throws LegacyFormatException {
		if (sectorIndex < 0L || sectorIndex >= (long)sectorCount) {
			throw CfbStructureVerifier.invalidFormat();
		}
		return (int)sectorIndex;
	}

	/**
	 * Writes one FAT entry through the FAT locations in tables; the caller must pass a sector
	 * index that the FAT list covers.
	 */
	public static void writeFatEntry(byte[] data, CfbSectorTables tables, int sectorIndex, long value) {
		int sectorSize = tables.sectorSize;
		int entriesPerSector = sectorSize / 4;
		int location = tables.fatSectorIndices[sectorIndex / entriesPerSector];
		CfbStructureVerifier.writeUInt32(data,
				(location + 1) * sectorSize + ((sectorIndex % entriesPerSector) << 2), value);
	}

	/**
	 * Little-endian unsigned 16-bit read.
	 */
	public static int readUInt16(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}

	/**
	 * Little-endian unsigned 32-bit read, returned as a non-negative long.
	 */
	public static long readUInt32(byte[] data, int offset) {
		return (long)data[offset] & 0xFFL |
				((long)data[offset + 1] & 0xFFL) << 8 |
				((long)data[offset + 2] & 0xFFL) << 16 |
				((long)data[offset + 3] & 0xFFL) << 24;
	}

	/**
	 * Runs parseHeader, then checks the root entry, the mini stream chain and the range of every
	 * mini FAT entry. It returns normally only when all of them pass.
	 */
	public static void validate(byte[] documentBytes) throws LegacyFormatException {
		CfbSectorTables tables = CfbStructureVerifier.parseHeader(documentBytes);
		int sectorSize = tables.sectorSize;
		// The root is directory entry 0, at the start of the first directory sector.
		int rootEntryOffset = (tables.directorySectorIndices[0] + 1) * sectorSize;
		if ((documentBytes[rootEntryOffset + 66] & 0xFF) != 5 ||
				CfbStructureVerifier.readUInt32(documentBytes, rootEntryOffset + 124) != 0L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		// The mini stream cannot be larger than the file minus its header slot.
		long miniStreamSize = CfbStructureVerifier.readUInt32(documentBytes, rootEntryOffset + 120);
		if (miniStreamSize > (long)(documentBytes.length - sectorSize)) {
			throw CfbStructureVerifier.invalidFormat();
		}
		long rootLocation = CfbStructureVerifier.readUInt32(documentBytes, rootEntryOffset + 116);
		// The mini stream chain must be exactly as long as its size implies, and must not reuse
		// any sector reserved by parseHeader.
		CfbStructureVerifier.followChain(documentBytes, rootLocation, (int)MathHelper.ceilDivide(miniStreamSize, (long)sectorSize, 1L, (long)sectorSize),
				tables.fatSectorIndices, sectorSize, tables.allocatedSectors);
		// Example: a 1152-byte mini stream has 18 mini sectors, so only links 0 to 17 or the
		// reserved markers are allowed.
		long totalMiniSectors = (miniStreamSize + 63L) / 64L;
		for (int location : tables.miniFatSectorIndices) {
			int locationOffset = (location + 1) * sectorSize;
			for (int sector = 0; sector < sectorSize / 4; ++sector) {
				long value = CfbStructureVerifier.readUInt32(documentBytes, locationOffset + (sector << 2));
				if (value < totalMiniSectors || value >= 4294967292L) continue;
				throw CfbStructureVerifier.invalidFormat();
			}
		}
	}

	/**
	 * Copies out the workbook stream chosen by BiffRootWorkbookSelection after walking every
	 * stream and checking that no sector or mini sector is left orphaned. When chainException is
	 * given, one large stream that collides with a sector chain is left out of the walk. The
	 * document is accepted only if another stream's chain tail covers the range that
	 * chainException reports.
	 */
	public static byte[] extractWorkbook(byte[] documentBytes, BooleanSupplier cancellationCheck,
			CfbChainException chainException)
			throws InterruptedIOException, LegacyFormatException {
		LegacyExcelFirstFatPreview.throwIfCancelled(cancellationCheck);
		CfbSectorTables tables = CfbStructureVerifier.parseHeader(documentBytes);
		int[] fatLocations = tables.fatSectorIndices;
		boolean[] allocatedSectors = tables.allocatedSectors;
		int[] miniFatLocations = tables.miniFatSectorIndices;
		// A supplied chainException must describe a primary-workbook collision and match this
		// file's sector count and FAT entry count.
		if (chainException != null && (!chainException.isPrimaryXlsFirstDocumentCollision() ||
				allocatedSectors.length != chainException.getTotalBlocks() ||
				(long)fatLocations.length * (tables.sectorSize / 4) != chainException.getAllocationEntries())) {
			throw CfbStructureVerifier.invalidFormat();
		}
		Map entries = CfbStructureVerifier.indexDirectory(documentBytes, tables);
		BiffRootWorkbookSelection workbookSelection = new BiffRootWorkbookSelection();
		// Top-level entries are offered by value offset, in directory order, flagged as streams
		// when their type is 2.
		for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
			String path = (String)entry.getKey();
			if (path.isEmpty() || path.indexOf(47, 1) >= 0) continue;
			workbookSelection.consider(path.substring(1), (Integer)entry.getValue(),
					documentBytes[(Integer)entry.getValue() + 66] == 2);
		}
		Integer workbookOffset = (Integer)workbookSelection.recoveryCandidate();
		if (workbookOffset == null) {
			throw CfbStructureVerifier.invalidFormat();
		}
		int sectorSize = tables.sectorSize;
		int entriesPerSector = sectorSize / 4;
		int rootEntryOffset = (Integer)entries.get("");
		long miniStreamSize = CfbStructureVerifier.readUInt32(documentBytes, rootEntryOffset + 120);
		// The mini stream must consist of whole 64-byte mini sectors, fit in the file, and have a
		// zero high size word.
		if (miniStreamSize > (long)(documentBytes.length - sectorSize) || miniStreamSize % 64L != 0L ||
				CfbStructureVerifier.readUInt32(documentBytes, rootEntryOffset + 124) != 0L) {
			throw CfbStructureVerifier.invalidFormat();
		}
		long firstMiniSector = CfbStructureVerifier.readUInt32(documentBytes, rootEntryOffset + 116);
		// Reserves the mini stream's sectors before any stream chain is walked.
		int[] miniSectors = CfbStructureVerifier.followChain(documentBytes, firstMiniSector,
				(int)MathHelper.ceilDivide(miniStreamSize, (long)sectorSize, 1L, (long)sectorSize), fatLocations,
				sectorSize, allocatedSectors);
		boolean[] visitedMiniSectors = new boolean[(int)(miniStreamSize / 64L)];
		// the stream whose chain collides with the workbook is located and left out of the walk
		int bigSlackEntryOffset = -1;
		// The excluded stream is the first non-workbook-named large stream whose start sector and
		// sector count equal the requested and expected blocks; none found means rejection.
		if (chainException != null) {
			for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
				LegacyExcelFirstFatPreview.throwIfCancelled(cancellationCheck);
				int entryOffset = (Integer)entry.getValue();
				long streamLength = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 120);
				if (documentBytes[entryOffset + 66] != 2 || entryOffset == workbookOffset ||
						!CfbStructureVerifier.isNotWorkbookName((String)entry.getKey()) || streamLength < 4096L ||
						streamLength > (long)(documentBytes.length - sectorSize) ||
						CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 116) != chainException.getRequestedBlock() ||
						MathHelper.ceilDivide(streamLength, (long)sectorSize, 1L, (long)sectorSize) != chainException.getExpectedBlocks()) continue;
				bigSlackEntryOffset = entryOffset;
				break;
			}
			if (bigSlackEntryOffset == -1) {
				throw CfbStructureVerifier.invalidFormat();
			}
		}
		byte[] workbookBytes = null;
		boolean requestedBlockMatched = false;
		// Every stream except the excluded one is walked, so that its sectors are reserved and the
		// orphan checks below are meaningful.
		for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
			int entryOffset = (Integer)entry.getValue();
			LegacyExcelFirstFatPreview.throwIfCancelled(cancellationCheck);
			if (documentBytes[entryOffset + 66] != 2 || entryOffset == bigSlackEntryOffset) continue;
			long streamLength = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 120);
			long startSector = CfbStructureVerifier.readUInt32(documentBytes, entryOffset + 116);
			if (streamLength > (long)(documentBytes.length - sectorSize) ||
					streamLength == 0L && startSector != 0xfffffffeL) {
				throw CfbStructureVerifier.invalidFormat();
			}
			// Only the selected workbook is copied, into a buffer sized to its recorded length
			// after the memory check.
			boolean selectedWorkbook = entryOffset == workbookOffset;
			if (selectedWorkbook) {
				if (streamLength < 20L) {
					throw CfbStructureVerifier.invalidFormat();
				}
				new DocumentReadMemoryGuard().checkAllocation(streamLength);
				workbookBytes = new byte[(int)streamLength];
			}
			if (streamLength >= 4096L) {
				int[] chainSectors = CfbStructureVerifier.followChain(documentBytes, startSector,
						(int)MathHelper.ceilDivide(streamLength, (long)sectorSize, 1L, (long)sectorSize),
						fatLocations, sectorSize, allocatedSectors);
				// Sets requestedBlockMatched when another non-workbook large stream's last
				// expected-count sectors begin at the requested block, meaning it covers the range
				// the excluded stream claims.
				if (chainException != null && !selectedWorkbook &&
						CfbStructureVerifier.isNotWorkbookName((String)entry.getKey())) {
					int tailStart = chainSectors.length - chainException.getExpectedBlocks();
					if (tailStart >= 0 && chainSectors[tailStart] == chainException.getRequestedBlock()) {
						requestedBlockMatched = true;
					}
				}
				if (!selectedWorkbook) continue;
				// Copies sector by sector and trims the last one. For example, a 5000-byte stream
				// in 512-byte sectors takes 10 sectors, and the last copies 392 bytes.
				int written = 0;
				for (int sector = 0; sector < chainSectors.length; ++sector) {
					// Cancellation is polled once every 128 sectors.
					if ((sector & 0x7F) == 0) {
						LegacyExcelFirstFatPreview.throwIfCancelled(cancellationCheck);
					}
					int source = (chainSectors[sector] + 1) * sectorSize;
					System.arraycopy(documentBytes, source, workbookBytes, written,
							Math.min(workbookBytes.length - written, sectorSize));
					written += sectorSize;
				}
				continue;
			}
			// Small streams are read in 64-byte mini sectors, found inside the mini stream's
			// regular sectors.
			int offset = 0;
			while (offset < streamLength) {
				int miniSector = CfbStructureVerifier.checkSectorIndex(visitedMiniSectors.length, startSector);
				int miniFatIndex = miniSector / entriesPerSector;
				if (visitedMiniSectors[miniSector] || miniFatIndex >= miniFatLocations.length) {
					throw CfbStructureVerifier.invalidFormat();
				}
				visitedMiniSectors[miniSector] = true;
				if (selectedWorkbook) {
					// Example: with 512-byte sectors there are 8 mini sectors per sector, so mini
					// sector 19 is at miniSectors[2] plus 3 * 64 bytes.
					int miniSectorsPerSector = sectorSize / 64;
					int source = (miniSectors[miniSector / miniSectorsPerSector] + 1) * sectorSize +
							((miniSector % miniSectorsPerSector) << 6);
					System.arraycopy(documentBytes, source, workbookBytes, offset,
							Math.min(workbookBytes.length - offset, 64));
				}
				startSector = CfbStructureVerifier.readUInt32(documentBytes, (miniFatLocations[miniFatIndex] + 1) * sectorSize +
						((miniSector % entriesPerSector) << 2));
				offset += 64;
			}
			if (startSector == 0xfffffffeL) continue;
			throw CfbStructureVerifier.invalidFormat();
		}
		// every sector not reached by a chain must be free
		for (int sector = 0; sector < allocatedSectors.length; ++sector) {
			// Cancellation is polled once every 1024 sectors.
			if ((sector & 0x3FF) == 0) {
				LegacyExcelFirstFatPreview.throwIfCancelled(cancellationCheck);
			}
			// A sector no chain reached must read free in the FAT.
			if (allocatedSectors[sector] ||
					CfbStructureVerifier.readFatEntry(sector, sectorSize, documentBytes, fatLocations) == 0xffffffffL) continue;
			throw CfbStructureVerifier.invalidFormat();
		}
		// Likewise, every mini FAT entry for a mini sector that no stream reached must read free.
		for (int miniFatIndex = 0; miniFatIndex < miniFatLocations.length; ++miniFatIndex) {
			LegacyExcelFirstFatPreview.throwIfCancelled(cancellationCheck);
			for (int sector = 0; sector < entriesPerSector; ++sector) {
				int miniSector = miniFatIndex * entriesPerSector + sector;
				if (miniSector < visitedMiniSectors.length && visitedMiniSectors[miniSector] ||
						CfbStructureVerifier.readUInt32(documentBytes, (miniFatLocations[miniFatIndex] + 1) * sectorSize +
						(sector << 2)) == 0xffffffffL) continue;
				throw CfbStructureVerifier.invalidFormat();
			}
		}
		// Fails when no workbook was copied or when the collision range was never covered.
		if (workbookBytes == null || chainException != null && !requestedBlockMatched) {
			throw CfbStructureVerifier.invalidFormat();
		}
		return workbookBytes;
	}

}
