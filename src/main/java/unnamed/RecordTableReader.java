package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.TreeSet;

import net.telrario.office.util.DocumentReadMemoryGuard;

public final class RecordTableReader {

    public final LinkedHashMap streams;
    public final String text;
    public final int baseOffset;
    public final int offsetA;
    public final int offsetB;
    public final int offsetC;
    public final int offsetD;
    public final LinkedHashMap rawStreams = new LinkedHashMap();
    public final LinkedHashMap offsetTables = new LinkedHashMap();
    public final TreeSet usedOffsets = new TreeSet();
    public final TreeSet boundaryOffsets = new TreeSet();
    public int usedBudget;

    public RecordTableReader(LinkedHashMap streams, String text, int baseOffset, int offsetA, int offsetB, int offsetC, int offsetD) {
        this.streams = streams;
        this.text = text;
        this.baseOffset = baseOffset;
        this.offsetA = offsetA;
        this.offsetB = offsetB;
        this.offsetC = offsetC;
        this.offsetD = offsetD;
    }

    public final HashSet readUniqueIds() {
        byte[] names = WordTextRanges.getBytesOrEmpty(streams, 37);
        int declaredCount = readHeaderCount(10, names);
        if (names.length != 0 && names.length != 6L + declaredCount * 12L) {
            DocumentLimits.reject();
            return null;
        }
        HashSet ids = new HashSet();
        int i = 0;
        while (i < declaredCount) {
            int start = i * 12;
            long id = WordTextRanges.readUnsignedInt(start + 10, names);
            if (WordTextRanges.readUnsignedShort(names, start + 6) != 0 ||
                    WordTextRanges.readUnsignedShort(names, start + 8) != 256 ||
                    id == 4294967295L ||
                    WordTextRanges.readUnsignedInt(start + 14, names) != 4294967295L ||
                    !ids.add(id)) {
                DocumentLimits.reject();
                return null;
            }
            i++;
        }
        validateTables(42, 43, declaredCount, this.baseOffset);
        return ids;
    }

    public final void validateTables(int offsetsId, int lengthsId, int declaredCount, int sectionEnd) {
        byte[] offsets = WordTextRanges.getBytesOrEmpty(streams, offsetsId);
        byte[] lengths = WordTextRanges.getBytesOrEmpty(streams, lengthsId);
        if (offsets.length == 0 && lengths.length == 0) {
            if (declaredCount != 0) {
                DocumentLimits.reject();
            }
            return;
        }
        if (countEntries(4, offsets) != declaredCount || countEntries(0, lengths) != declaredCount) {
            DocumentLimits.reject();
            return;
        }
        int sentinelOffset = 4 * declaredCount;
        int firstOffset = WordTextRanges.readIntField(sentinelOffset, offsets);
        if (firstOffset != sectionEnd + 1 || WordTextRanges.readIntField(sentinelOffset, lengths) != firstOffset) {
            DocumentLimits.reject();
            return;
        }
        new DocumentReadMemoryGuard().checkAllocation(declaredCount);

        int tableBytes = 4 * (declaredCount + 1);
        int previousStart = -1;
        int previousEnd = -1;
        int specialStart = this.text.indexOf('\u0007');
        boolean[] keysSeen = new boolean[declaredCount];
        for (int i = 0; i < declaredCount; i++) {
            int start = WordTextRanges.readIntField(4 * i, offsets);
            int length = WordTextRanges.readIntField(4 * i, lengths);
            if (start < previousStart || length < previousEnd || start > sectionEnd || length > sectionEnd) {
                DocumentLimits.reject();
                return;
            }
            int fieldStart = tableBytes + 4 * i;
            int key = WordTextRanges.readUnsignedShort(offsets, fieldStart);
            int flags = WordTextRanges.readUnsignedShort(offsets, fieldStart + 2);
            if (key >= declaredCount || keysSeen[key] || (flags & 0x8080) != 0) {
                DocumentLimits.reject();
                return;
            }
            keysSeen[key] = true;
            int end = WordTextRanges.readIntField(key * 4, lengths);
            if (end < start) {
                DocumentLimits.reject();
                return;
            }
            if (offsetsId == 22) {
                // A range must not cross any of the section borders.
                int[] skippedRanges = new int[]{ baseOffset, baseOffset + offsetA, baseOffset + offsetA + offsetB,
                        baseOffset + offsetA + offsetB + offsetC };
                for (int skipped : skippedRanges) {
                    if (start < skipped && end > skipped) {
                        DocumentLimits.reject();
                        return;
                    }
                }
            }
            while (specialStart >= 0) {
                if (specialStart < start) {
                    specialStart = this.text.indexOf('\u0007', specialStart + 1);
                } else if (specialStart < end) {
                    DocumentLimits.reject();
                    return;
                } else {
                    break;
                }
            }
            boundaryOffsets.add(start);
            boundaryOffsets.add(end);
            previousStart = start;
            previousEnd = length;
        }
        storeStream(offsetsId, declaredCount + 1, offsets);
        storeStream(lengthsId, declaredCount + 1, lengths);
    }

    public final void consumeBudget(int amount) {
        if (amount < 0 || amount > 100000 - usedBudget) {
            DocumentLimits.reject();
            return;
        }
        usedBudget += amount;
    }

    public final void readBoundaries() {
        byte[] boundaries = WordTextRanges.getBytesOrEmpty(streams, 93);
        if (boundaries.length == 0) {
            return;
        }
        int entries = countEntries(4, boundaries);
        if (entries < 1) {
            DocumentLimits.reject();
            return;
        }
        int previous = -1;
        int i = 0;
        while (i <= entries) {
            int offset = WordTextRanges.readIntField(i * 4, boundaries);
            if (offset <= previous || offset > this.text.length() + 2L) {
                DocumentLimits.reject();
                return;
            }
            boundaryOffsets.add(offset);
            previous = offset;
            i++;
        }
        storeStream(93, entries + 1, boundaries);
    }

    public final void readStringTable(int version, HashSet names) {
        byte[] table = WordTextRanges.getBytesOrEmpty(streams, 36);
        int count = 0;
        HashSet unique = new HashSet();
        int pos = 0;
        while (pos < table.length) {
            if (table.length - pos < 2 || count >= 32767) {
                DocumentLimits.reject();
                return;
            }
            int chars = (table[pos] & 255) | ((table[pos + 1] & 255) << 8);
            pos += 2;
            if (chars >= 56 || 2L * chars > table.length - pos || !WordTextRanges.isValidUtf16(pos, chars, table) ||
                    !unique.add(new String(table, pos, 2 * chars, StandardCharsets.UTF_16LE))) {
                DocumentLimits.reject();
                return;
            }
            pos += chars << 1;
            count++;
            consumeBudget(1);
        }
        byte[] properties = WordTextRanges.getBytesOrEmpty(streams, 4);
        int base = 4 * (version + 1);
        if (version > 0 && count == 0) {
            DocumentLimits.reject();
            return;
        }

        HashSet referenced = new HashSet();
        for (int i = 0; i < version; i++) {
            int off = base + i * 30;
            int len = (properties[off] & 255) | ((properties[off + 1] & 255) << 8);
            int id = (properties[off + 20] & 255) | ((properties[off + 21] & 255) << 8);
            long name = WordTextRanges.readUnsignedInt(off + 26, properties);
            if (len > 9 || !WordTextRanges.isValidUtf16(off + 2, len, properties) || id >= count ||
                    name != 4294967295L && (!names.contains(name) || !referenced.add(name))) {
                DocumentLimits.reject();
                return;
            }
        }
        if (!referenced.equals(names)) {
            DocumentLimits.reject();
            return;
        }

        byte[] links = WordTextRanges.getBytesOrEmpty(streams, 112);
        if (links.length <= 0 || 18L * version != links.length) {
            if (links.length != 0) {
                DocumentLimits.reject();
            }
            return;
        }
        for (int i = 0; i < version; i++) {
            int off = i * 18;
            long name = WordTextRanges.readUnsignedInt(off + 6, links);
            int parent = (int) WordTextRanges.readUnsignedInt(off + 10, links);
            if (name == 0L) {
                if (parent != 0) {
                    DocumentLimits.reject();
                    return;
                }
            } else {
                // A linked entry must point to an entry whose id is exactly one lower.
                long child = (long) i + parent;
                if (parent == 0 || child < 0L || child >= version ||
                        WordTextRanges.readUnsignedInt((int) child * 18 + 6, links) + 1L != name) {
                    DocumentLimits.reject();
                    return;
                }
            }
        }
        consumeBudget(version);
    }

    public final void readCharOffsets(int streamId, int maxOffset, boolean recordOffsets) {
        byte[] table = WordTextRanges.getBytesOrEmpty(streams, streamId);
        if (table.length == 0) {
            return;
        }
        int count = countEntries(26, table);
        if (count < 1 || maxOffset == 0) {
            DocumentLimits.reject();
            return;
        }
        HashSet localOffsets = new HashSet();
        int base = 4 * (count + 1);
        long previous = -1L;
        for (int i = 0; i < count; i++) {
            int offset = WordTextRanges.readIntField(i * 4, table);
            if (offset <= previous || offset >= maxOffset) {
                DocumentLimits.reject();
                return;
            }
            int textOffset = recordOffsets ? offset : baseOffset + offsetA + offset;
            if (text.charAt(textOffset) != '\u0008' || recordOffsets && !usedOffsets.add(offset)) {
                DocumentLimits.reject();
                return;
            }
            int localOffset = WordTextRanges.readIntField(base + i * 26, table);
            if (localOffset < 1 || !localOffsets.add(localOffset)) {
                DocumentLimits.reject();
                return;
            }
            previous = offset;
        }
        int sentinel = WordTextRanges.readIntField(4 * count, table);
        if (recordOffsets) {
            checkOffset(sentinel);
            storeStream(streamId, count + 1, table);
        } else if (sentinel <= previous) {
            DocumentLimits.reject();
        }
    }

    public final int parseRecord(int start, int end, byte[] data, int depth) {
        if (depth > 128 || end - start < 8) {
            DocumentLimits.reject();
            return 0;
        }
        consumeBudget(1);
        int flags = WordTextRanges.readUnsignedShort(data, start);
        int atom = WordTextRanges.readUnsignedShort(data, start + 2);
        long length = WordTextRanges.readUnsignedInt(start + 4, data);
        if (length > 33554432L || length > end - start - 8 || atom == 61447) {
            DocumentLimits.reject();
            return 0;
        }
        int payload = start + 8;
        int recordEnd = payload + (int) length;
        if ((flags & 15) == 15) {
            while (payload < recordEnd) {
                payload = parseRecord(payload, recordEnd, data, depth + 1);
            }
        }
        return recordEnd;
    }

    public final TextRangeIndex buildResult() {
        if (offsetTables.isEmpty()) {
            return null;
        }
        return new TextRangeIndex(baseOffset, text.length(), rawStreams, offsetTables,
                usedOffsets.stream().mapToInt(new OrderKeyExtractor((byte) 9)).toArray(),
                boundaryOffsets.stream().mapToInt(new OrderKeyExtractor((byte) 9)).toArray());
    }

    public final void readIndexTable(int offsetCount, int streamCount) {
        byte[] index = WordTextRanges.getBytesOrEmpty(streams, 11);
        if (offsetCount == 0) {
            if (index.length != 0) {
                DocumentLimits.reject();
            }
            return;
        }
        long bytes = 8L + 6L * streamCount;
        if (bytes > 100000L || index.length != bytes << 2 || WordTextRanges.readIntField(0, index) != 0) {
            DocumentLimits.reject();
            return;
        }
        long previous = 0L;
        for (int i = 0; i < index.length - 4; i += 4) {
            int value = WordTextRanges.readIntField(i, index);
            if (value < previous || value >= offsetCount) {
                DocumentLimits.reject();
                return;
            }
            previous = value;
        }
        if (previous != offsetCount - 1) {
            DocumentLimits.reject();
            return;
        }
        consumeBudget((int) bytes);
    }

    public final void readLineOffsets(int streamId, int streamSize, int paragraphs) {
        byte[] table = WordTextRanges.getBytesOrEmpty(streams, streamId);
        if (streamSize == 0) {
            if (paragraphs != 0 || table.length != 0) {
                DocumentLimits.reject();
            }
            return;
        }
        if (paragraphs < 1 || table.length != 4L * (paragraphs + 2) || WordTextRanges.readIntField(0, table) != 0) {
            DocumentLimits.reject();
            return;
        }
        long previous = -1L;
        for (int i = 0; i < table.length; i += 4) {
            int value = WordTextRanges.readIntField(i, table);
            if (value <= previous || value > streamSize) {
                DocumentLimits.reject();
                return;
            }
            previous = value;
        }
        if (WordTextRanges.readIntField(table.length - 8, table) != streamSize - 1 ||
                WordTextRanges.readIntField(table.length - 4, table) != streamSize) {
            DocumentLimits.reject();
            return;
        }
        int position = 0;
        if (streamId != 3) {
            position = streamId == 5 ? offsetA + offsetB : offsetA + offsetB + offsetC;
        }
        int sourceBase = baseOffset + position;
        for (int i = 1; i <= paragraphs; i++) {
            int offset = WordTextRanges.readIntField(i * 4, table);
            if (offset <= 0 || text.charAt(sourceBase + offset - 1) != '\r') {
                DocumentLimits.reject();
                return;
            }
        }
        consumeBudget(paragraphs + 2);
    }

    public final int countEntries(int extra, byte[] bytes) {
        if (bytes.length < 4 || (bytes.length - 4) % (extra + 4) != 0) {
            DocumentLimits.reject();
            return 0;
        }
        int count = (bytes.length - 4) / (extra + 4);
        consumeBudget(count + 1);
        return count;
    }

    public final int readCharEntries(int streamId, int extra, int marker) {
        byte[] table = WordTextRanges.getBytesOrEmpty(streams, streamId);
        if (table.length == 0) {
            return 0;
        }
        int count = countEntries(extra, table);
        if (count < 1) {
            DocumentLimits.reject();
            return 0;
        }
        long previous = -1L;
        for (int i = 0; i < count; i++) {
            int offset = WordTextRanges.readIntField(i * 4, table);
            if (offset <= previous || offset >= this.baseOffset || text.charAt(offset) != marker ||
                    !usedOffsets.add(offset)) {
                DocumentLimits.reject();
                return 0;
            }
            previous = offset;
        }
        checkOffset(WordTextRanges.readIntField(4 * count, table));
        storeStream(streamId, count + 1, table);
        return count;
    }

    public final void storeStream(int streamId, int size, byte[] bytes) {
        new DocumentReadMemoryGuard().checkAllocation(4L * size + 2L * bytes.length);
        int[] offsets = new int[size];
        for (int i = 0; i < size; i++) {
            offsets[i] = 4 * i;
        }
        rawStreams.put(Integer.valueOf(streamId), bytes.clone());
        offsetTables.put(Integer.valueOf(streamId), offsets);
    }

    public final void readNames() {
        byte[] table = WordTextRanges.getBytesOrEmpty(streams, 21);
        int count = readHeaderCount(0, table);
        HashSet unique = new HashSet();
        int pos = 6;
        for (int i = 0; i < count; i++) {
            if (table.length - pos < 2) {
                DocumentLimits.reject();
                return;
            }
            int chars = WordTextRanges.readUnsignedShort(table, pos);
            pos += 2;
            if (chars < 1 || chars >= 40 || 2L * chars > table.length - pos ||
                    !WordTextRanges.isValidUtf16(pos, chars, table) ||
                    !unique.add(new String(table, pos, 2 * chars, StandardCharsets.UTF_16LE))) {
                DocumentLimits.reject();
                return;
            }
            pos += chars << 1;
        }
        if (table.length != 0 && pos != table.length) {
            DocumentLimits.reject();
            return;
        }
        validateTables(22, 23, count, this.text.length() - 1);
    }

    public final int readHeaderCount(int declaredVersion, byte[] table) {
        if (table.length == 0) {
            return 0;
        }
        if (table.length < 6 || WordTextRanges.readUnsignedShort(table, 0) != '\uffff' ||
                WordTextRanges.readUnsignedShort(table, 4) != declaredVersion) {
            DocumentLimits.reject();
            return 0;
        }
        int count = WordTextRanges.readUnsignedShort(table, 2);
        if (count > 16379) {
            DocumentLimits.reject();
            return 0;
        }
        consumeBudget(count);
        return count;
    }

    // Only offsets at the known section borders or at the end of the text are accepted.
    public final void checkOffset(int value) {
        long maxOffset = baseOffset + offsetA + offsetD + 1L;
        if (value == baseOffset || value == baseOffset + 1L || value == this.text.length() || value == this.text.length() - 1L || value == maxOffset) {
            return;
        }
        DocumentLimits.reject();
    }

    public final void readLayoutRecords() {
        byte[] data = WordTextRanges.getBytesOrEmpty(streams, 50);
        if (data.length == 0) {
            return;
        }
        if (data.length < 8 || WordTextRanges.readUnsignedShort(data, 2) != '\uf000') {
            DocumentLimits.reject();
            return;
        }
        int pos = parseRecord(0, data.length, data, 0);
        int seen = 0;
        while (pos < data.length) {
            int bit = data[pos++] & 255;
            if (bit > 1 || (seen & (1 << bit)) != 0 || data.length - pos < 8 ||
                    WordTextRanges.readUnsignedShort(data, pos + 2) != '\uf002') {
                DocumentLimits.reject();
                return;
            }
            seen |= 1 << bit;
            pos = parseRecord(pos, data.length, data, 0);
        }
    }
}
