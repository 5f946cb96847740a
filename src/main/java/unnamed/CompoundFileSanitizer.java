/*
 * Checks that a byte array is a well-formed OLE2 compound file and works on its legacy spreadsheet
 * stream: it can pick the workbook stream, extract its bytes, move a small stream into the mini
 * stream, or end a mini stream chain that runs on into the Workbook stream. parseHeader validates
 * the header, FAT, DIFAT, directory tree and mini FAT, and returns a JsonReader that carries
 * sectorSize in position, FAT sectors in payload, directory sectors in cache, mini FAT sectors in
 * buffer and a per-sector reserved map in source. readSectorChain marks every sector it walks in
 * that shared map, so any overlap between chains is rejected. A fresh parseHeader is therefore
 * needed for each pass. Any inconsistency ends in the FileFormatException from unsafeFileError.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.telrario.office.fc.xls.BiffRootWorkbookSelection;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.officereader.services.officeedit.LegacyExcelFirstFatPreview;

public abstract class CompoundFileSanitizer {
    // OLE2 compound file header signature
    public static final byte[] signature = new byte[]{-48, -49, 17, -32, -95, -79, 26, -31};

    /**
     * Follows a FAT chain from start and returns its sector numbers in order, marking each one in
     * reserved. A sector that is already marked is rejected, so loops and chains that share
     * sectors both fail. For example, expectedSize 3 with 5→6→9→0xFFFFFFFE returns [5, 6, 9].
     */
    public static int[] readSectorChain(byte[] file, long start, int expectedSize, int[] fat, int sectorSize, boolean[] reserved) throws FileFormatException {
        if (expectedSize == 0) {
            // A zero-length stream must have no chain at all: its start must already be the
            // end-of-chain marker.
            if (start != 0xFFFFFFFEL) throw unsafeFileError();

            return new int[0];
        }
        // A negative expectedSize means the length is unknown, so the chain may run as long as
        // there are sectors, but it must not be empty.
        var max = expectedSize < 0
                ? reserved.length
                : expectedSize;
        var chain = new int[max];
        var j = 0;
        while (start != 0xFFFFFFFEL) {
            var sec = checkIndex(reserved.length, start);
            // The j == max test stops a chain longer than expected before it can write past the
            // end of chain.
            if (reserved[sec] || j == max) throw unsafeFileError();

            reserved[sec] = true;
            chain[j++] = sec;
            start = readFatEntry(sec, sectorSize, file, fat);
        }

        if (expectedSize >= 0 && j != expectedSize || expectedSize < 0 && j == 0)
            throw unsafeFileError();


        return j == max
                ? chain
                : Arrays.copyOf(chain, j);
    }

    /**
     * Returns the byte offset of 128-byte directory entry sec; fatSectors here is the list of
     * directory sectors. With 512-byte sectors there are 4 entries per sector, so entry 9 is slot
     * 1 of directory sector 2: (dirSectors[2] + 1) * 512 + 128.
     */
    public static int sectorOffset(int sec, int sectorSize, int[] fatSectors) {
        var fatIdx = sec / (sectorSize / 128);
        var fatSec = fatSectors[fatIdx];
        return (fatSec + 1) * sectorSize + ((sec % (sectorSize / 128)) << 7);
    }

    /**
     * Builds a map from slash-separated path to the byte offset of each directory entry. It walks
     * the sibling tree with a stack, starting from the root's child. The header must come from
     * parseHeader, which already checked names, types and that no entry is reached twice, so the
     * walk ends.
     */
    public static LinkedHashMap<String, Integer> readDirectoryEntries(byte[] file, JsonReader header) throws FileFormatException {
        var values = new LinkedHashMap<String, Integer>();
        var directorySectors = (int[]) header.cache;
        var sectorSize = header.position;
        // The empty key stands for the root entry and maps to the start of the first directory
        // sector.
        values.put("", (directorySectors[0] + 1) * sectorSize);
        var pending = new ArrayDeque<DirectoryEntryRef>();
        var root = readUInt32((directorySectors[0] + 1) * sectorSize + 76, file);
        if (root != 0xFFFFFFFFL) pending.add(new DirectoryEntryRef((int) root, ""));

        var totalCharsPredicted = 0L;
        while (!pending.isEmpty()) {
            var head = pending.removeLast();
            var idx = head.index;
            var key = head.parentPath;
            var offset = sectorOffset(idx, sectorSize, directorySectors);
            var nameLengthInBytes = readUInt16(file, offset + 64);
            String name;

            try {
                // Strict UTF-16LE decoding drops the two-byte terminator; parseHeader already made
                // the length even and 2 to 64 bytes.
                name = StandardCharsets.UTF_16LE.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(file, offset, nameLengthInBytes - 2))
                        .toString();
            } catch (CharacterCodingException ignored) {
                throw unsafeFileError();
            }

            // A slash in a name would make its path collide with a nested path, so such names are
            // rejected.
            if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) throw unsafeFileError();

            totalCharsPredicted += key.length() + 1L + name.length();

            // Rough memory estimate of 192 bytes per map entry plus 4 bytes per path character so
            // far, checked before the new key string is built.
            var approximationOfObjectSize = (values.size() + 1L) * 192L + (totalCharsPredicted << 2);
            new DocumentReadMemoryGuard().checkAllocation(approximationOfObjectSize);

            key = new StringBuilder(key).append('/').append(name).toString();

            var previous = values.put(key, offset);
            // Two entries that resolve to the same path are rejected, so each key names exactly
            // one entry.
            if (previous != null) throw unsafeFileError();

            // Left and right siblings share the parent path
            for (var off : new int[]{68, 72}) {
                var neighbor = readUInt32(offset + off, file);
                // Siblings keep the parent path, which is the key without its last segment.
                if (neighbor != 0xFFFFFFFFL) pending.add(new DirectoryEntryRef((int) neighbor, key.substring(0, key.lastIndexOf('/'))));
            }

            var child = readUInt32(offset + 76, file);
            var entryType = file[offset + 66] & 0xFF;
            // Only storages (type 1) have children; their children get the storage's own path as
            // parent.
            if (entryType == 1 && child != 0xFFFFFFFFL) pending.add(new DirectoryEntryRef((int) child, key));
        }
        return values;
    }

    public static FileFormatException unsafeFileError() {
        return new FileFormatException("Legacy spreadsheet is not safely editable");
    }

    /**
     * Reads the FAT entry for sector idx. With 512-byte sectors a FAT sector holds 128 entries, so
     * idx 300 is entry 44 of FAT sector 2, at (fat[2] + 1) * 512 + 176. Sector n starts at (n + 1)
     * * sectorSize because the header fills the first sector-sized block.
     */
    public static long readFatEntry(int idx, int sectorSize, byte[] file, int[] fatSectors) throws FileFormatException {
        var fatIdx = idx / (sectorSize / 4);
        if (fatIdx >= fatSectors.length) throw unsafeFileError();

        return readUInt32((fatSectors[fatIdx] + 1) * sectorSize + ((idx % (sectorSize / 4)) << 2), file);
    }

    /**
     * Validates the whole container structure in a fixed order: header fields, FAT sector list
     * (header array then DIFAT chain), FAT contents, the directory chain and tree, and finally the
     * mini FAT chain. Each step relies on the bounds proven by the earlier ones.
     */
    public static JsonReader parseHeader(byte[] file) throws FileFormatException {
        // Files are limited to 512 bytes through 48 MiB, so every offset and sector count below
        // fits in an int.
        if (file == null || file.length < 512 || file.length > 48 * 1024 * 1024) throw unsafeFileError();

        for (var i = 0; i < 8; ++i) {
            if (file[i] != signature[i]) throw unsafeFileError();
        }

        var majorVersion = readUInt16(file, 26);
        var sectorShift = readUInt16(file, 30);
        // Only the standard layouts are accepted: byte order mark 0xFFFE, mini sector shift 6,
        // mini stream cutoff 4096, and version 3 with 512-byte sectors or version 4 with 4096-byte
        // sectors.
        if (readUInt16(file, 28) != 0xFFFE
                || readUInt16(file, 32) != 0x0006
                || (majorVersion != 0x0003 || sectorShift != 0x0009)
                        && (majorVersion != 0x0004 || sectorShift != 0x000C)
                || readUInt32(56, file) != 4096L)
            throw unsafeFileError();

        var sectorSize = 1 << sectorShift;
        // At least one sector must follow the header, and the file must end on a sector boundary.
        if (file.length < sectorSize << 1 || file.length % sectorSize != 0) throw unsafeFileError();

        // maxIdx is the number of sectors after the header; valid sector numbers are 0 to maxIdx -
        // 1.
        var maxIdx = file.length / sectorSize - 1;

        var itemsPerSector = sectorSize / 4;
        var fatSize = readUInt32(44, file);
        var miniFatSize = readUInt32(64, file);
        var difatSize = readUInt32(72, file);
        var directorySize = readUInt32(40, file);
        // Each DIFAT sector adds itemsPerSector - 1 FAT sector numbers to the 109 in the header,
        // and the FAT must be large enough to describe every sector. For example, a 65,536-byte
        // file with 512-byte sectors has 127 sectors, which one 128-entry FAT sector covers.
        if (fatSize < 1
                || fatSize > maxIdx
                || miniFatSize > maxIdx
                || difatSize > maxIdx
                || directorySize > maxIdx
                || majorVersion == 0x0003 && directorySize != 0 || majorVersion == 0x0004 && directorySize == 0
                || fatSize > 109L + (itemsPerSector - 1L) * difatSize
                || itemsPerSector * fatSize < maxIdx)
            throw unsafeFileError();

        var directoryStart = checkIndex(maxIdx, readUInt32(48, file));
        var miniFatStart = readUInt32(60, file);
        var difatStart = readUInt32(68, file);
        // A count of zero requires an end-of-chain start, and a nonzero count requires an in-range
        // start.
        if (miniFatSize == 0 ? miniFatStart != 0xFFFFFFFEL : miniFatStart >= maxIdx)
            throw unsafeFileError();

        if (difatSize == 0 ? difatStart != 0xFFFFFFFEL : difatStart >= maxIdx)
            throw unsafeFileError();


        var usedBySpecial = new boolean[maxIdx];
        var usedByFat = new boolean[maxIdx];
        var fatSectors = new int[(int) fatSize];
        var fatSectorsIdx = 0;
        // The header itself holds the first 109 FAT sector numbers
        for (var i = 0; i < 109 && fatSectorsIdx < fatSectors.length; ++i) {
            var fatSec = checkIndex(maxIdx, readUInt32(76 + (i << 2), file));
            // A FAT sector listed twice is rejected.
            if (usedByFat[fatSec]) throw unsafeFileError();

            usedByFat[fatSec] = true;
            fatSectors[fatSectorsIdx++] = fatSec;
        }

        // Walks the DIFAT chain for exactly difatSize sectors. Each DIFAT sector must be distinct
        // and must not also be a FAT sector.
        for (var i = 0L; i < difatSize; ++i) {
            var difatSec = checkIndex(maxIdx, difatStart);
            if (usedBySpecial[difatSec] || usedByFat[difatSec]) throw unsafeFileError();

            usedBySpecial[difatSec] = true;
            var fatSec = difatSec + 1;
            var ofs = fatSec * sectorSize;
            // The last four bytes of a DIFAT sector are the link to the next one, so only
            // itemsPerSector - 1 slots hold FAT sector numbers.
            for (var j = 0; j < itemsPerSector - 1 && fatSectorsIdx < fatSectors.length; ++j, ++fatSectorsIdx) {
                fatSec = checkIndex(maxIdx, readUInt32(ofs + (j << 2), file));
                if (usedByFat[fatSec] || usedBySpecial[fatSec]) throw unsafeFileError();

                usedByFat[fatSec] = true;
                fatSectors[fatSectorsIdx] = fatSec;
            }

            difatStart = readUInt32(ofs + sectorSize - 4, file);
        }

        // The DIFAT chain must end exactly after difatSize sectors, and together with the header
        // it must supply exactly fatSize FAT sectors.
        if (difatSize > 0 && difatStart != 0xFFFFFFFEL || fatSectorsIdx != fatSectors.length)
            throw unsafeFileError();


        for (var sec : fatSectors) {
            var ofs = (sec + 1) * sectorSize;
            for (var i = 0; i < itemsPerSector; ++i) {
                var isAlloc = readUInt32(ofs + (i << 2), file);
                // Every FAT entry must be an in-range sector number or one of the special markers
                // from 0xFFFFFFFC upward.
                if (isAlloc >= maxIdx && isAlloc < 0xFFFFFFFCL)
                    throw unsafeFileError();
            }
        }

        // FAT sectors must be marked 0xFFFFFFFD and DIFAT sectors 0xFFFFFFFC in the FAT. Both are
        // reserved so that no later chain can claim them.
        var reservedSectors = new boolean[maxIdx];
        for (var i = 0; i < maxIdx; ++i) {
            if (usedByFat[i]) {
                if (readFatEntry(i, sectorSize, file, fatSectors) != 0xFFFFFFFDL) throw unsafeFileError();

                reservedSectors[i] = true;
            }

            if (usedBySpecial[i]) {
                if (readFatEntry(i, sectorSize, file, fatSectors) != 0xFFFFFFFCL) throw unsafeFileError();

                reservedSectors[i] = true;
            }
        }

        // Version 4 headers give the directory sector count; version 3 headers leave it 0, so the
        // chain length is open.
        var v2sz = majorVersion == 0x0004 ? (int) directorySize : -1;
        var directorySectors = readSectorChain(file, directoryStart, v2sz, fatSectors, sectorSize, reservedSectors);
        // Despite its name, this counts directory entries, which is the directory sector count
        // times the number of 128-byte entries per sector.
        var usableMiniSectors = directorySectors.length * (sectorSize / 128);

        var reservedMiniSectors = new boolean[usableMiniSectors];
        // Entry 0 is the root and is marked up front, so enqueueSector refuses it and any tree
        // link back to it fails.
        reservedMiniSectors[0] = true;
        var queriesLeft = 0;

        var rootOfs = sectorOffset(0, sectorSize, directorySectors);

        // The root must be type 5 with no siblings.
        if ((file[rootOfs + 66] & 0xFF) != 5
                || readUInt32(rootOfs + 68, file) != 0xFFFFFFFFL
                || readUInt32(rootOfs + 72, file) != 0xFFFFFFFFL)
            throw unsafeFileError();

        // Each queued value packs the tree depth in the high half and the entry index in the low half
        var recursionLevel = new ArrayDeque<Long>();
        // The root's child starts the walk at depth 1.
        enqueueSector(recursionLevel, readUInt32(rootOfs + 76, file), 1, usableMiniSectors);

        for (; ; ) {
            if (recursionLevel.isEmpty()) break;

            var justDequeued = recursionLevel.removeLast();
            var dirEntrySector = (int) justDequeued.longValue();

            var recursionDepth = (int) (justDequeued >>> 32);
            // An entry reached twice is rejected, and the total number of visits is capped at
            // 100000.
            if (reservedMiniSectors[dirEntrySector] || ++queriesLeft > 100000) throw unsafeFileError();

            var ofs = sectorOffset(dirEntrySector, sectorSize, directorySectors);
            reservedMiniSectors[dirEntrySector] = true;
            var dirEntryType = file[ofs + 66] & 0xFF;

            var nameLength = readUInt16(file, ofs + 64);
            // Entries in the tree must be storages or streams whose name length is even, between 2
            // and 64 bytes, and ends in a two-byte zero terminator.
            if (dirEntryType != 1 && dirEntryType != 2 || nameLength < 2 || nameLength > 64 || (nameLength & 1) != 0 || file[nameLength + ofs - 2] != 0 || file[nameLength + ofs - 1] != 0)
                throw unsafeFileError();

            // Storages may not be nested deeper than 128 levels.
            if (dirEntryType == 1 && recursionDepth > 128) throw unsafeFileError();

            enqueueSector(recursionLevel, readUInt32(ofs + 68, file), recursionDepth, usableMiniSectors);
            enqueueSector(recursionLevel, readUInt32(ofs + 72, file), recursionDepth, usableMiniSectors);
            var sectorIdx = readUInt32(ofs + 76, file);
            if (dirEntryType != 1) {
                // A stream must have no child, its size high dword must be zero and its size must
                // be at most 64 MiB.
                if (sectorIdx != 0xFFFFFFFFL || readUInt32(ofs + 124, file) != 0 || readUInt32(ofs + 120, file) > 64 * 1024 * 1024)
                    throw unsafeFileError();

                continue;
            }

            // Children sit one level deeper than their storage; siblings keep the same depth.
            ++recursionDepth;
            enqueueSector(recursionLevel, sectorIdx, recursionDepth, usableMiniSectors);
        }

        for (var i = 1; i < usableMiniSectors; ++i) {
            // Every entry not reached from the root must have type byte 0, so no unused slot holds
            // a live-looking entry.
            if (!reservedMiniSectors[i] && file[sectorOffset(i, sectorSize, directorySectors) + 66] != 0) throw unsafeFileError();
        }

        // The mini FAT chain must be exactly miniFatSize sectors and must not overlap any chain
        // marked so far.
        var miniFatSectors = readSectorChain(file, miniFatStart, (int) miniFatSize, fatSectors, sectorSize, reservedSectors);
        return new JsonReader(sectorSize, fatSectors, directorySectors, miniFatSectors, reservedSectors);
    }

    /**
     * Queues a directory entry index for the tree walk. The no-stream value 0xFFFFFFFF means no
     * link. Index 0 (the root) and indexes past the last entry are rejected.
     */
    public static void enqueueSector(ArrayDeque<Long> queue, long sectorValue, int recursionDepth, int max) throws FileFormatException {
        if (sectorValue == 0xFFFFFFFFL) return;

        if (sectorValue == 0L || sectorValue >= max) throw unsafeFileError();

        // sectorValue is below max, which is an int, so it fits in the low 32 bits and the (int)
        // cast in the walk recovers it.
        queue.addLast(((long) recursionDepth << 32) | sectorValue);
    }

    /**
     * Stores the low 32 bits of value little-endian; 0xFFFFFFFE is written as FE FF FF FF.
     */
    public static void writeInt32(int ofs, long value, byte[] buf) {
        for (var i = 0; i < 4; ++i) {
            buf[ofs + i] = (byte) (value >>> (i << 3));
        }
    }

    /**
     * Returns the name of the top-level entry that BiffRootWorkbookSelection offers as its
     * recovery candidate, provided that entry's size is 20 to 4095 bytes.
     */
    public static String selectWorkbookStreamName(byte[] file) throws FileFormatException {
        var selection = new BiffRootWorkbookSelection<Map.Entry<String, Integer>>();
        // validate consumes its own parseHeader result by marking sectors, so a second parse
        // supplies the directory map.
        validate(file);
        var totalStreamSize = 0L;
        for (var entry : readDirectoryEntries(file, parseHeader(file)).entrySet()) {
            int ofs = entry.getValue();
            var typeOfs = ofs + 66;
            if (file[typeOfs] == 2) {
                totalStreamSize += readUInt32(ofs + 120, file);
                // The declared sizes of all streams together may not exceed the file length.
                if (totalStreamSize > file.length) throw unsafeFileError();
            }

            var key = entry.getKey();
            // Only entries directly under the root are offered, meaning paths with no second
            // slash.
            if (!key.isEmpty() && key.indexOf('/', 1) < 0) {
                selection.consider(key.substring(1), entry, file[typeOfs] == 2);
            }
        }

        var workbook = selection.recoveryCandidate();
        if (workbook == null) throw unsafeFileError();

        var size = readUInt32(workbook.getValue() + 120, file);
        // The size must be below the 4096-byte mini stream cutoff.
        if (size < 20L || size >= 4096L) throw unsafeFileError();

        return workbook.getKey().substring(1);
    }

    /**
     * Moves a small stream that is stored in regular sectors into the mini stream,
     * after checking that it currently holds exactly the given content.
     */
    public static byte[] moveStreamToMiniStream(String streamName, byte[] file, byte[] content) throws InterruptedIOException, FileFormatException {
        // All structure is re-derived from file. reservedSectors is then filled by every chain
        // walked below, so overlaps between the mini stream, other streams and the target stream
        // are caught.
        var header = parseHeader(file);
        var reservedSectors = (boolean[]) header.source;
        var fatSectors = (int[]) header.payload;
        var miniFatSectors = (int[]) header.buffer;
        var directoryEntries = readDirectoryEntries(file, header);
        var streamEntryOfs = directoryEntries.get("/".concat(streamName));
        int rootEntryOfs = directoryEntries.get("");
        var sectorSize = header.position;
        var fatPerSector = sectorSize / 4;
        // The target must be a stream whose recorded size equals content.length, and that length
        // must be 1 to 4095 bytes so it falls under the mini stream cutoff.
        if (streamEntryOfs == null || file[streamEntryOfs + 66] != 2 || content.length == 0 || content.length >= 4096
                || readUInt32(streamEntryOfs + 120, file) != content.length || readUInt32(rootEntryOfs + 124, file) != 0)
            throw unsafeFileError();

        var miniStreamSizeOfs = rootEntryOfs + 120;
        var miniStreamSize = readUInt32(miniStreamSizeOfs, file);
        // The mini stream length must be a whole number of 64-byte mini sectors.
        if (miniStreamSize > file.length - sectorSize || miniStreamSize % 64L != 0) throw unsafeFileError();

        var miniStreamStartOfs = rootEntryOfs + 116;
        var start = readUInt32(miniStreamStartOfs, file);
        // The mini stream's sectors are needed later to append to its chain.
        var miniStream = readSectorChain(file, start, (int) ((miniStreamSize + sectorSize - 1L) / sectorSize), fatSectors, sectorSize, reservedSectors);
        var miniSectors = (int) (miniStreamSize / 64L);
        var miniSectorUsed = new boolean[miniSectors];

        // Every other stream's chain is walked: large ones through the FAT, small ones through the
        // mini FAT with miniSectorUsed, so the file is known to be consistent before it is
        // changed.
        for (int dirEntryOfs : directoryEntries.values()) {
            if (dirEntryOfs == streamEntryOfs.intValue() || file[dirEntryOfs + 66] != 2) continue;

            if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException();

            var size = readUInt32(dirEntryOfs + 120, file);
            var next = readUInt32(dirEntryOfs + 116, file);
            if (size > file.length - sectorSize) throw unsafeFileError();

            if (size == 0L) {
                if (next != 0xFFFFFFFEL) throw unsafeFileError();
            } else if (size >= 4096L) {
                // Large streams only need their chain walked so that their sectors are marked.
                readSectorChain(file, next, (int) ((size + sectorSize - 1L) / sectorSize), fatSectors, sectorSize, reservedSectors);
            } else {
                var remaining = (int) size;
                // Walks one mini sector per 64 bytes and rejects mini sectors outside the mini
                // stream or used twice.
                while (remaining > 0) {
                    var sec = checkIndex(miniSectors, next);
                    if (miniSectorUsed[sec]) throw unsafeFileError();

                    var fatIdx = sec / fatPerSector;
                    if (fatIdx >= miniFatSectors.length) throw unsafeFileError();

                    miniSectorUsed[sec] = true;
                    next = readUInt32((miniFatSectors[fatIdx] + 1) * sectorSize + ((sec % fatPerSector) << 2), file);
                    remaining -= 64;
                }

                if (next != 0xFFFFFFFEL) throw unsafeFileError();
            }
        }

        // The target's regular sector chain must hold exactly content, byte for byte, before
        // anything is moved.
        var streamSectors = readSectorChain(file, readUInt32(streamEntryOfs + 116, file), (content.length + sectorSize - 1) / sectorSize, fatSectors, sectorSize, reservedSectors);
        for (var i = 0; i < content.length; ++i) {
            var ofs = (streamSectors[i / sectorSize] + 1) * sectorSize;
            if (file[i % sectorSize + ofs] != content[i]) throw unsafeFileError();
        }

        // New mini sectors start at the next whole regular sector of the mini stream. For example,
        // with 512-byte sectors, a 3-sector mini stream and 300 bytes of content: first is 24, 5
        // are needed, the total is 29, and one mini FAT sector with 128 entries covers them.
        var firstNewMiniSector = sectorSize / 64 * miniStream.length;
        var neededMiniSectors = (content.length + 63) / 64;
        var totalMiniSectors = firstNewMiniSector + neededMiniSectors;
        var miniFatCount = Math.max(miniFatSectors.length, (totalMiniSectors + fatPerSector - 1) / fatPerSector);
        var addedSectors = miniFatCount - miniFatSectors.length;
        var sectorCount = reservedSectors.length;
        var addedBytes = (long) sectorSize * addedSectors;
        // New mini FAT sectors are appended after the last sector, so the existing FAT must
        // already have entries for them, and the file must stay within 48 MiB.
        if (sectorCount + (long) addedSectors > (long) fatPerSector * fatSectors.length
                || file.length + addedBytes > 48 * 1024 * 1024)
            throw unsafeFileError();

        var newMiniFatSectors = Arrays.copyOf(miniFatSectors, miniFatCount);
        new DocumentReadMemoryGuard().checkAllocation(file.length + addedBytes);
        var result = Arrays.copyOf(file, addedSectors * sectorSize + file.length);

        // New mini FAT sectors are appended at the end of the file and chained together
        for (var i = 0; i < addedSectors; ++i) {
            var sec = sectorCount + i;
            var miniFatIdx = miniFatSectors.length + i;
            // The FAT entry for each appended sector must currently be free.
            if (readFatEntry(sec, sectorSize, file, fatSectors) != 0xFFFFFFFFL) throw unsafeFileError();

            var ofs = (sec + 1) * sectorSize;
            // A filled 0xFF sector makes every mini FAT entry in it free.
            Arrays.fill(result, ofs, ofs + sectorSize, (byte) -1);
            newMiniFatSectors[miniFatIdx] = sec;
            // The first mini FAT sector goes into the header start field; later ones are linked
            // from the previous one. The end-of-chain written next is overwritten when another
            // sector follows.
            if (miniFatIdx == 0) {
                writeInt32(60, sec, result);
            } else {
                writeFatEntry(result, header, newMiniFatSectors[miniFatIdx - 1], sec);
            }

            writeFatEntry(result, header, sec, 0xFFFFFFFEL);
        }

        // Header field 64 holds the mini FAT sector count.
        if (addedSectors != 0) writeInt32(64, miniFatCount, result);

        // Chains the new mini sectors in order, ending in 0xFFFFFFFE. Each mini FAT slot must be
        // free beforehand.
        for (var i = 0; i < neededMiniSectors; ++i) {
            var sec = firstNewMiniSector + i;
            var ofs = (newMiniFatSectors[sec / fatPerSector] + 1) * sectorSize + ((sec % fatPerSector) << 2);
            if (readUInt32(ofs, result) != 0xFFFFFFFFL) throw unsafeFileError();

            writeInt32(ofs, i + 1 == neededMiniSectors ? 0xFFFFFFFEL : sec + 1, result);
        }

        // The stream's own sectors become the tail of the mini stream
        if (miniStream.length == 0) {
            // Appending the stream's own sectors means its bytes are already in place as mini
            // sectors, so no data is copied. With an empty mini stream they become the whole mini
            // stream.
            writeInt32(miniStreamStartOfs, streamSectors[0], result);
        } else {
            writeFatEntry(result, header, miniStream[miniStream.length - 1], streamSectors[0]);
        }

        // Sets the mini stream size to totalMiniSectors * 64. The stream's size field stays below
        // 4096, so the readers here follow its new start through the mini FAT.
        writeInt32(miniStreamSizeOfs, (long) totalMiniSectors << 6, result);
        writeInt32(streamEntryOfs + 116, firstNewMiniSector, result);
        // The rewritten copy is checked again before it is returned.
        validate(result);
        return result;
    }

    /**
     * Returns null when the file is already consistent; otherwise ends a mini stream chain
     * that runs on into the Workbook stream and returns the repaired copy.
     */
    public static byte[] repairMiniStreamChain(byte[] file) throws FileFormatException {
        // Any validation failure leads to the repair path, which accepts only one specific shape.
        try {
            validate(file);
            return null;
        } catch (IOException invalid) {
            var header = parseHeader(file);
            var reservedSectors = (boolean[]) header.source;
            var fatSectors = (int[]) header.payload;
            var sectorSize = header.position;
            var fatPerSector = sectorSize / 4;
            var rootEntryOfs = (((int[]) header.cache)[0] + 1) * sectorSize;
            // The root's size high dword must be zero, and the mini stream must be nonempty and
            // smaller than the file.
            if (readUInt32(rootEntryOfs + 124, file) != 0) throw unsafeFileError();

            var miniStreamSize = readUInt32(rootEntryOfs + 120, file);
            if (miniStreamSize < 1L || miniStreamSize > file.length - sectorSize) throw unsafeFileError();

            var sectorCount = (int) ((miniStreamSize + sectorSize - 1L) / sectorSize);
            var next = readUInt32(rootEntryOfs + 116, file);
            var lastSector = -1;
            // Walks exactly the sectors the mini stream size needs, marking them, and keeps the
            // last one.
            for (var i = 0; i < sectorCount; ++i) {
                lastSector = checkIndex(reservedSectors.length, next);
                if (reservedSectors[lastSector]) throw unsafeFileError();

                reservedSectors[lastSector] = true;
                next = readFatEntry(lastSector, sectorSize, file, fatSectors);
            }

            // The chain must continue into a real sector rather than end; otherwise the problem is
            // of a different kind.
            if (next >= reservedSectors.length) throw unsafeFileError();

            var miniSectors = (int) ((miniStreamSize + 63L) / 64L);
            var miniSectorUsed = new boolean[miniSectors];
            var miniFatSectors = (int[]) header.buffer;
            int[] workbookSectors = null;
            for (var entry : readDirectoryEntries(file, header).entrySet()) {
                int dirEntryOfs = entry.getValue();
                if ((file[dirEntryOfs + 66] & 0xFF) != 2) continue;

                var size = readUInt32(dirEntryOfs + 120, file);
                var start = readUInt32(dirEntryOfs + 116, file);
                if (size == 0L) {
                    if (start != 0xFFFFFFFEL) throw unsafeFileError();

                    continue;
                }

                if (size >= 4096L) {
                    var sectors = readSectorChain(file, start, (int) ((size + sectorSize - 1L) / sectorSize), fatSectors, sectorSize, reservedSectors);
                    // The workbook stream is matched by path, ignoring case, and must appear only
                    // once among large streams.
                    if ("/Workbook".equalsIgnoreCase(entry.getKey())) {
                        if (workbookSectors != null) throw unsafeFileError();

                        workbookSectors = sectors;
                    }
                } else {
                    var count = (int) ((size + 63L) / 64L);
                    for (var i = 0; i < count; ++i) {
                        var sec = checkIndex(miniSectors, start);
                        if (miniSectorUsed[sec]) throw unsafeFileError();

                        miniSectorUsed[sec] = true;
                        var fatIdx = sec / fatPerSector;
                        if (fatIdx >= miniFatSectors.length) throw unsafeFileError();

                        start = readUInt32((miniFatSectors[fatIdx] + 1) * sectorSize + ((sec % fatPerSector) << 2), file);
                    }

                    if (start != 0xFFFFFFFEL) throw unsafeFileError();
                }
            }

            // The repair applies only when the mini stream's chain continues directly into the
            // first sector of the Workbook stream. For example, a 1280-byte mini stream with
            // 512-byte sectors is 3 sectors, and the third one's FAT entry must point at
            // workbookSectors[0].
            if (workbookSectors == null || workbookSectors.length == 0 || next != workbookSectors[0]) throw unsafeFileError();

            new DocumentReadMemoryGuard().checkAllocation(file.length);
            var repaired = file.clone();
            // Ending the mini stream's last sector with 0xFFFFFFFE detaches the Workbook chain;
            // only the copy is changed.
            writeInt32((fatSectors[lastSector / fatPerSector] + 1) * sectorSize + ((lastSector % fatPerSector) << 2), 0xFFFFFFFEL, repaired);
            validate(repaired);
            return repaired;
        }
    }

    /**
     * Narrows a 32-bit field to an int index, rejecting anything outside 0 to max - 1, including
     * every special marker when max is small.
     */
    public static int checkIndex(int max, long value) throws FileFormatException {
        if (value < 0L || value >= max) throw unsafeFileError();

        return (int) value;
    }

    /**
     * Writes a FAT entry through the FAT sector list in header.payload, using the same offset
     * arithmetic as readFatEntry.
     */
    public static void writeFatEntry(byte[] buf, JsonReader header, int sec, long value) {
        var sectorSize = header.position;
        var itemsPerSector = sectorSize / 4;
        writeInt32((((int[]) header.payload)[sec / itemsPerSector] + 1) * sectorSize + ((sec % itemsPerSector) << 2), value, buf);
    }

    /**
     * Little-endian unsigned 16-bit read.
     */
    public static int readUInt16(byte[] buf, int ofs) {
        return buf[ofs] & 255 | (buf[ofs + 1] & 255) << 8;
    }

    /**
     * Little-endian unsigned 32-bit read, returned as a long so that values of 0x80000000 and
     * above stay positive.
     */
    public static long readUInt32(int ofs, byte[] buf) {
        return buf[ofs] & 255L | (buf[ofs + 1] & 255L) << 8 | (buf[ofs + 2] & 255L) << 16 | (buf[ofs + 3] & 255L) << 24;
    }

    /**
     * Runs parseHeader's checks and then checks the mini stream: a type 5 root, a size high dword
     * of zero, a chain of exactly the needed sector count that overlaps no reserved sector, and
     * mini FAT entries that fit the mini stream.
     */
    public static void validate(byte[] file) throws FileFormatException {
        var header = parseHeader(file);
        var sectorSize = header.position;
        var rootEntryOfs = (((int[]) header.cache)[0] + 1) * sectorSize;

        if ((file[rootEntryOfs + 66] & 0xFF) != 5 || readUInt32(rootEntryOfs + 124, file) != 0) throw unsafeFileError();

        var miniStreamSize = readUInt32(rootEntryOfs + 120, file);
        if (miniStreamSize > file.length - sectorSize) throw unsafeFileError();

        var start = readUInt32(rootEntryOfs + 116, file);
        readSectorChain(file, start, (int) ((miniStreamSize + sectorSize - 1L) / sectorSize), (int[]) header.payload, sectorSize, (boolean[]) header.source);

        // Mini FAT entries must name a mini sector inside the mini stream or be a special marker.
        // For example, a 1000-byte mini stream has 16 mini sectors, so 16 is rejected while
        // 0xFFFFFFFE passes.
        var minifatSize = (miniStreamSize + 63L) / 64;
        for (var sec : (int[]) header.buffer) {
            var ofs = (sec + 1) * sectorSize;
            for (var i = 0; i < sectorSize / 4; ++i) {
                var isAlloc = readUInt32(ofs + (i << 2), file);
                if (isAlloc >= minifatSize && isAlloc < 0xFFFFFFFCL)
                    throw unsafeFileError();
            }
        }
    }

    /**
     * Returns a copy of the workbook stream's bytes after walking every stream chain and proving
     * that each sector and mini sector not in use is marked free. bl is passed to throwIfCancelled
     * at the start and between steps.
     */
    public static byte[] extractWorkbook(byte[] file, BooleanSupplier bl) throws InterruptedIOException, FileFormatException {
        LegacyExcelFirstFatPreview.throwIfCancelled(bl);
        var header = parseHeader(file);
        var fatSectors = (int[]) header.payload;
        var usedSectors = (boolean[]) header.source;
        var difatSectors = (int[]) header.buffer;
        var directoryEntries = readDirectoryEntries(file, header);
        var root = new BiffRootWorkbookSelection<Integer>();
        for (var entry : directoryEntries.entrySet()) {
            var key = entry.getKey();
            // Only the root's direct children are candidates.
            if (key.isEmpty() || key.indexOf('/', 1) >= 0) continue;

            root.consider(key.substring(1), entry.getValue(), file[entry.getValue() + 66] == 2);
        }

        var workbook = root.recoveryCandidate();

        if (workbook == null) throw unsafeFileError();

        var sectorSize = header.position;
        var fatPerSector = sectorSize / 4;

        var rootEntryOfs = directoryEntries.get("");
        var miniStreamSize = readUInt32(rootEntryOfs + 120, file);
        // The mini stream must be a whole number of 64-byte mini sectors and smaller than the
        // file.
        if (miniStreamSize > file.length - sectorSize || miniStreamSize % 64 != 0 || readUInt32(rootEntryOfs + 124, file) != 0)
            throw unsafeFileError();

        var start = readUInt32(rootEntryOfs + 116, file);
        // difatSectors holds header.buffer, which is the list of mini FAT sectors.
        var miniStream = readSectorChain(file, start, (int) ((miniStreamSize + sectorSize - 1L) / sectorSize), fatSectors, sectorSize, usedSectors);
        var miniSectors = (int) (miniStreamSize / 64L);
        var miniSectorUsed = new boolean[miniSectors];
        var workbookBytes = (byte[]) null;

        for (var dirEntryOfs : directoryEntries.values()) {
            LegacyExcelFirstFatPreview.throwIfCancelled(bl);
            if (file[dirEntryOfs + 66] != 2) continue;

            var size = readUInt32(dirEntryOfs + 120, file);
            start = readUInt32(dirEntryOfs + 116, file);
            if (size > file.length - sectorSize || (size == 0 && start != 0xFFFFFFFEL)) throw unsafeFileError();

            // Entries are matched by directory offset, which is unique per path.
            var workbookDirEntry = dirEntryOfs == workbook.intValue();
            if (workbookDirEntry) {
                if (size < 20) throw unsafeFileError();

                new DocumentReadMemoryGuard().checkAllocation(size);
                workbookBytes = new byte[(int) size];
            }

            if (size < 4096L) {
                var i = 0;
                while (i < size) {
                    var sec = checkIndex(miniSectors, start);
                    if (miniSectorUsed[sec]) throw unsafeFileError();

                    var fatIdx = sec / fatPerSector;
                    if (fatIdx >= difatSectors.length) throw unsafeFileError();

                    miniSectorUsed[sec] = true;
                    if (workbookDirEntry) {
                        // Mini sector sec lives in mini stream sector sec / (sectorSize / 64), at
                        // offset (sec % (sectorSize / 64)) * 64. A 200-byte stream copies 64, 64,
                        // 64 and then 8 bytes.
                        var miniStreamOfs = miniStream[sec / (sectorSize / 64)];
                        var ofs = (miniStreamOfs + 1) * sectorSize + ((sec % (sectorSize / 64)) << 6);
                        System.arraycopy(file, ofs, workbookBytes, i, Math.min(workbookBytes.length - i, 64));
                    }

                    // The next mini sector comes from the mini FAT; the walk must end on
                    // 0xFFFFFFFE.
                    start = readUInt32((difatSectors[fatIdx] + 1) * sectorSize + ((sec % fatPerSector) << 2), file);
                    i += 64;
                }

                if (start != 0xFFFFFFFEL) throw unsafeFileError();

                continue;
            }

            var sectors = readSectorChain(file, start, (int) ((size + sectorSize - 1L) / sectorSize), fatSectors, sectorSize, usedSectors);
            if (!workbookDirEntry) continue;

            var i = 0;
            for (var j = 0; j < sectors.length; ++j, i += sectorSize) {
                // throwIfCancelled is called every 128 sectors while copying.
                if ((j & 127) == 0) LegacyExcelFirstFatPreview.throwIfCancelled(bl);

                System.arraycopy(file, (sectors[j] + 1) * sectorSize, workbookBytes, i, Math.min(workbookBytes.length - i, sectorSize));
            }
        }

        // Any sector no chain claimed must be free in the FAT, so no hidden data remains outside
        // the walked streams.
        for (var i = 0; i < usedSectors.length; ++i) {
            if ((i & 1023) == 0) LegacyExcelFirstFatPreview.throwIfCancelled(bl);

            if (!usedSectors[i] && readFatEntry(i, sectorSize, file, fatSectors) != 0xFFFFFFFFL) throw unsafeFileError();
        }

        for (var i = 0; i < difatSectors.length; ++i) {
            LegacyExcelFirstFatPreview.throwIfCancelled(bl);
            for (var j = 0; j < fatPerSector; ++j) {
                var doRead = i * fatPerSector + j;
                // Mini FAT entries for mini sectors no stream used, including those past the mini
                // stream, must be free.
                if (doRead < miniSectors && miniSectorUsed[doRead]) continue;

                if (readUInt32((difatSectors[i] + 1) * sectorSize + (j << 2), file) != 0xFFFFFFFFL) throw unsafeFileError();
            }
        }

        if (workbookBytes == null) throw unsafeFileError();

        return workbookBytes;
    }
}
