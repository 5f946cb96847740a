/*
 * Checks a DOCX zip on a private temporary copy and, when every structural test passes, makes that
 * copy readable by repairing or rewriting the end of the archive. The walk reads local headers and
 * their data in order from offset zero, copying or inflating each payload to measure sizes and
 * CRC, and collects the entries keyed by offset. It then either verifies the existing central
 * directory against those entries, or writes a fresh central directory and end record after the
 * last complete entry. Any failed check throws Unproven, which recover turns into a null result
 * and deletion of the copy. All parsing shares one RandomAccessFile position, so each helper
 * expects to start exactly where the previous one stopped.
 */
package net.telrario.office.fc.openxml4j.opc;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;
import net.telrario.office.util.DocumentReadLimitException;

import unnamed.AppLogger;
import unnamed.Cancellation;
import unnamed.Limits;
import unnamed.ProcessStateHolder;

/**
 * Rebuilds or repairs the end of a DOCX zip by walking its local headers on a temporary copy.
 */
final class DocxEndRecovery {
    /**
     * Outcome handed to the caller: file is the repaired temporary copy, partial is true when a
     * new central directory was written, and omittedImage names a cut-off media image that was
     * dropped, else null.
     */
    static final class Result {
        final File file;
        final boolean partial;
        final String omittedImage;

        private Result(File file, boolean partial, String omittedImage) {
            this.file = file;
            this.partial = partial;
            this.omittedImage = omittedImage;
        }
    }

    /**
     * Facts about one local entry. After readPayload succeeds, crc, packed and size hold measured
     * values rather than header values, and these are what verifyCentral compares and writeCentral
     * writes. prefix keeps the first decoded bytes for the image check; seen marks that a central
     * record has already matched this entry.
     */
    private static final class Entry {
        final byte[] prefix = new byte[12];
        byte[] nameBytes;
        String name;
        long offset;
        long crc;
        long packed;
        long size;
        long stamp;
        int version;
        int flags;
        int method;
        int prefixLength;
        boolean seen;
    }

    /**
     * Thrown by every failed structural check; recover catches it and returns null instead of
     * propagating it.
     */
    private static final class Unproven extends IOException {
    }

    private static final int BUFFER = 32 * 1024;
    /**
     * Caps the combined bytes of headers, names, extra fields and comments counted by budget,
     * separately from payload sizes.
     */
    private static final int METADATA_BUDGET = 8 * 1024 * 1024;
    /**
     * ZIP record signatures as unsigned little-endian values, compared with what signature()
     * returns.
     */
    private static final long LOCAL = 0x04034b50L;
    private static final long CENTRAL = 0x02014b50L;
    private static final long DESCRIPTOR = 0x08074b50L;
    private static final long END = 0x06054b50L;
    /**
     * A size or offset equal to this all-ones value means the real value sits in a ZIP64 field,
     * which this code refuses.
     */
    private static final long ZIP64 = 0xFFFFFFFFL;
    private static final long MAX_SOURCE = 545259520L;

    /**
     * plain receives stored or inflated bytes; compressed is the copy buffer from recover, reused
     * as deflate input and as scratch for central names; header is scratch for fixed fields and
     * for building central records.
     */
    private final byte[] plain = new byte[BUFFER];
    private final byte[] compressed;
    private final byte[] header = new byte[46];
    /**
     * entries keeps accepted entries in file order, which writeCentral and verifyCentral rely on;
     * offsets maps each local header position to its entry for central-record lookup.
     */
    private final ArrayList<Entry> entries = new ArrayList<Entry>();
    private final Map<Long, Entry> offsets = new HashMap<Long, Entry>();
    /**
     * paths holds every lowercased logical path so duplicates fail; files holds only non-directory
     * paths for the parent-folder check.
     */
    private final Set<String> paths = new HashSet<String>();
    private final Set<String> files = new HashSet<String>();
    private final RandomAccessFile zip;
    /**
     * end is the copy's length at open time; advance and the payload limits never move past it.
     */
    private final long end;
    /**
     * root is the entry named _rels/.rels, the only one whose signature or central offset may be
     * repaired; repairField is the file position of that single planned repair and stays negative
     * while none is planned.
     */
    private Entry root;
    private long repairField = -1L;
    private long repairValue;
    /**
     * metadata sums bytes charged by budget; total sums the uncompressed sizes of accepted entries
     * for checkTotal.
     */
    private long metadata;
    private long total;

    private DocxEndRecovery(RandomAccessFile zip, long end, byte[] compressed) {
        this.zip = zip;
        this.end = end;
        this.compressed = compressed;
    }

    /**
     * Turns any false condition into Unproven so checks can be chained in one expression.
     */
    private static void require(boolean value) throws Unproven {
        if (!value) {
            throw new Unproven();
        }
    }

    /**
     * Polled in every loop so a long walk stops soon after the thread is interrupted; what is
     * raised then is left to Cancellation.interrupted.
     */
    private static void cancelled() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            Cancellation.interrupted("DOCX recovery cancelled");
        }
    }

    private long signature() throws IOException {
        // RandomAccessFile.readInt is big-endian, so the bytes are reversed and masked to an
        // unsigned value for comparison with the little-endian signature constants.
        return Integer.reverseBytes(zip.readInt()) & 0xFFFFFFFFL;
    }

    /**
     * Little-endian unsigned readers and writers for ZIP fields; u32 returns a long so values
     * above the int range stay positive.
     */
    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    private static long u32(byte[] data, int offset) {
        return u16(data, offset) | ((long) u16(data, offset + 2) << 16);
    }

    private static void put16(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
    }

    private static void put32(byte[] data, int offset, long value) {
        put16(data, offset, (int) value);
        put16(data, offset + 2, (int) (value >>> 16));
    }

    /**
     * Compares length bytes of left, starting at leftOffset, with the start of right.
     */
    private static boolean same(byte[] left, int leftOffset, byte[] right, int length) {
        for (int index = 0; index < length; index++) {
            if (left[leftOffset + index] != right[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips forward but throws Unproven instead of seeking beyond end, so a large length from a
     * damaged field cannot leave the copy.
     */
    private void advance(int length) throws IOException {
        long position = zip.getFilePointer() + length;
        require(position <= end);
        zip.seek(position);
    }

    /**
     * Charges header bytes before they are read, so many small entries or long comments cannot
     * push the total past METADATA_BUDGET.
     */
    private void budget(long amount) throws IOException {
        require((metadata += amount) <= METADATA_BUDGET);
    }

    private void fields(int length) throws IOException {
        zip.readFully(header, 0, length);
    }

    /**
     * Walks extra-field records of a 2-byte id and 2-byte size followed by data, allowing only a
     * fixed set of ids. Each record must fit in what remains: a length of 9 holding one record of
     * size 5 ends at 0, while 3 leftover bytes fail.
     */
    private void extras(int length) throws IOException {
        while (length > 0) {
            require(length >= 4);
            fields(4);
            int id = u16(header, 0);
            int size = u16(header, 2);
            require(size <= length - 4 && (id == 0x000A || id == 0x5455 || id == 0x7875
                    || id == 0xA220 || id == 0xD935));
            advance(size);
            length -= 4 + size;
        }
    }

    /**
     * Rejects names that are not NFC, that hold control, format or reserved characters, or that
     * collide case-insensitively with an earlier entry, such as word/A.xml after word/a.xml.
     */
    private void checkPath(String path) throws IOException {
        require(Normalizer.isNormalized(path, Normalizer.Form.NFC));
        for (int index = 0; index < path.length(); index++) {
            char ch = path.charAt(index);
            require(!Character.isISOControl(ch) && Character.getType(ch) != Character.FORMAT && "\\:%?#*\"<>|".indexOf(ch) < 0);
        }
        boolean directory = path.endsWith("/");
        String logical = directory ? ProcessStateHolder.dropLast(1, 0, path) : path;
        logical = logical.toLowerCase(Locale.ROOT);
        // The -1 limit keeps empty trailing segments, so a leading or doubled slash yields an
        // empty part and fails the loop below.
        String[] parts = logical.split("/", -1);
        require(parts.length <= 32 && logical.indexOf("..") < 0);
        for (String part : parts) {
            require(!part.isEmpty() && !part.endsWith(".") && !part.endsWith(" "));
        }
        // add returns false for a repeated path, which ends the walk.
        require(paths.add(logical));
        if (!directory) {
            files.add(logical);
        }
    }

    /**
     * Parses a local header whose signature was already read: the 26 fixed bytes, then the name
     * and extra fields, leaving the position at the start of the data.
     */
    private Entry local(long offset) throws IOException {
        fields(26);
        Entry entry = new Entry();
        entry.offset = offset;
        entry.version = u16(header, 0);
        entry.flags = u16(header, 2);
        entry.method = u16(header, 4);
        entry.stamp = u32(header, 6);
        entry.crc = u32(header, 10);
        entry.packed = u32(header, 14);
        entry.size = u32(header, 18);
        int nameLength = u16(header, 22);
        int extraLength = u16(header, 24);
        // Allows only versions 10 to 20, stored or deflated data, ZIP flag bits 0x8 (data
        // descriptor) and 0x800 (UTF-8 name), plus the deflate option bits 0x6 for method 8; ZIP64
        // markers are refused.
        require(entry.version >= 10 && entry.version <= 20
                && (entry.method == 0 || entry.method == 8)
                && (entry.flags & ~(entry.method == 8 ? 0x80E : 0x808)) == 0
                && entry.packed != ZIP64 && entry.size != ZIP64);
        budget(30L + nameLength + extraLength);
        require(nameLength > 0 && nameLength <= 1024);
        entry.nameBytes = new byte[nameLength];
        zip.readFully(entry.nameBytes);
        // Without the UTF-8 flag only ASCII bytes are allowed, so the name decodes the same under
        // either reading.
        if ((entry.flags & 0x800) == 0) {
            for (byte value : entry.nameBytes) {
                require(value >= 0);
            }
        }
        try {
            // A fresh decoder reports malformed input rather than substituting characters, so a
            // bad name becomes Unproven.
            entry.name = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(entry.nameBytes)).toString();
        } catch (CharacterCodingException exc) {
            throw new Unproven();
        }
        checkPath(entry.name);
        extras(extraLength);
        return entry;
    }

    /**
     * Called for each decoded chunk with the running size: re-checks the policy and total cap with
     * the grown size, keeps it within the declared size unless a descriptor entry declared zero,
     * feeds the CRC and fills prefix until its 12 bytes are set.
     */
    private long measure(Entry entry, ZipEntry probe, CRC32 crc, long size, int length) throws IOException {
        size += length;
        probe.setSize(size);
        ZipReadPolicy.checkEntry(probe);
        checkTotal(size);
        require(((entry.flags & 8) != 0 && entry.size == 0L) || size <= entry.size);
        crc.update(plain, 0, length);
        int take = Math.min(length, entry.prefix.length - entry.prefixLength);
        System.arraycopy(plain, 0, entry.prefix, entry.prefixLength, take);
        entry.prefixLength += take;
        return size;
    }

    /** Reads one entry's data; returns false when it is cut off by the end of the file. */
    private boolean readPayload(Entry entry) throws IOException {
        // known is true when the compressed size is in the header; a descriptor entry with packed
        // 0 is instead read until its deflate stream ends. limit stops at end, so a cut-off entry
        // reads only the bytes that exist.
        boolean descriptor = (entry.flags & 8) != 0;
        long start = zip.getFilePointer();
        boolean known = !descriptor || entry.packed != 0L;
        long limit = end - start;
        if (known) {
            limit = Math.min(entry.packed, limit);
        }
        ZipEntry probe = new ZipEntry(entry.name);
        // Declared sizes are checked before any data is read; when a descriptor entry declares
        // zero size only measure can check the growing size.
        if (!descriptor || entry.size != 0L) {
            probe.setSize(entry.size);
            if (known) {
                probe.setCompressedSize(entry.packed);
            }
            ZipReadPolicy.checkEntry(probe);
            checkTotal(entry.size);
        }
        // From here the probe carries the readable length as its compressed size.
        probe.setCompressedSize(limit);
        long uncompressed = 0L;
        CRC32 crc = new CRC32();
        boolean finished;
        long used;
        if (entry.method == 0) {
            // Stored data has no end marker, so its size must be known and its compressed and
            // uncompressed sizes must agree.
            require(known && (!descriptor || entry.size == 0L || entry.packed == entry.size)
                    && (descriptor || entry.size == entry.packed));
            used = 0L;
            while (used < limit) {
                cancelled();
                int read = (int) Math.min(BUFFER, limit - used);
                zip.readFully(plain, 0, read);
                used += read;
                uncompressed = measure(entry, probe, crc, uncompressed, read);
            }
            // Shorter than packed only when end cut the data off.
            finished = entry.packed == used;
        } else {
            // Raw deflate without the zlib wrapper, as ZIP stores it.
            Inflater inflater = new Inflater(true);
            used = 0L;
            try {
                while (!inflater.finished()) {
                    cancelled();
                    if (inflater.needsInput() && used < limit) {
                        int read = (int) Math.min(BUFFER, limit - used);
                        zip.readFully(compressed, 0, read);
                        inflater.setInput(compressed, 0, read);
                        used += read;
                    }
                    int produced = inflater.inflate(plain);
                    if (produced > 0) {
                        uncompressed = measure(entry, probe, crc, uncompressed, produced);
                    } else if (inflater.needsInput() && used == limit) {
                        break;
                    } else {
                        require(!inflater.needsDictionary() && (inflater.finished() || inflater.needsInput()));
                    }
                }
                // Input handed to the inflater past the stream end belongs to the next record: a
                // 32768-byte read whose stream ends after 20000 leaves 12768 remaining, so used
                // becomes 20000 and the seek below lands on the next header.
                used -= inflater.getRemaining();
                finished = inflater.finished();
            } catch (DataFormatException exc) {
                throw new Unproven();
            } finally {
                inflater.end();
            }
            zip.seek(start + used);
        }
        // Re-checks the policy with the measured sizes.
        probe.setSize(uncompressed);
        probe.setCompressedSize(used);
        ZipReadPolicy.checkEntry(probe);
        if (!finished) {
            // A cut-off entry is accepted only when it reaches exactly end, is shorter than any
            // declared compressed size and has not outgrown a declared size; the caller then
            // decides whether it may be dropped.
            require(start + used == end && (!known || entry.packed > used)
                    && (!descriptor || entry.size == 0L || uncompressed <= entry.size));
            return false;
        }
        // Where the header gave values they must match what was measured: the compressed size when
        // known, and the size and CRC, which only descriptor entries may leave zero; directory
        // names must carry no data.
        require((!known || entry.packed == used) && ((descriptor && entry.size == 0L) || entry.size == uncompressed)
                && ((descriptor && entry.crc == 0L) || entry.crc == crc.getValue())
                && (!entry.name.endsWith("/") || uncompressed == 0L));
        // Measured values replace header values so the descriptor check and the central records
        // compare against real data.
        entry.packed = used;
        entry.size = uncompressed;
        entry.crc = crc.getValue();
        return !descriptor || readDescriptor(entry);
    }

    /**
     * Adds size to the total of earlier accepted entries; past the fixed cap, Limits.exceeded
     * receives the offending amount.
     */
    private void checkTotal(long size) throws DocumentReadLimitException {
        if (total + size > 536870912L) {
            Limits.exceeded(DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES,
                    total + size, 536870912L);
        }
    }

    /** Accepts a data descriptor with or without its signature; returns false when it is cut off. */
    private boolean readDescriptor(Entry entry) throws IOException {
        // With a CRC equal to the descriptor signature the signed and unsigned forms could not be
        // told apart, so such entries are refused.
        require(entry.crc != DESCRIPTOR);
        // Reads up to 16 bytes, fewer near end, then seeks back to just past whichever form
        // matched.
        int length = (int) Math.min(16L, end - zip.getFilePointer());
        long restore = zip.getFilePointer();
        zip.readFully(header, 0, length);
        byte[] previous = new byte[16];
        put32(previous, 0, DESCRIPTOR);
        put32(previous, 4, entry.crc);
        put32(previous, 8, entry.packed);
        put32(previous, 12, entry.size);
        // The signed form is signature, CRC, compressed size and size; the unsigned form drops the
        // signature. Near end only the readable bytes are compared, and a match that needs more
        // bytes, such as 10 bytes matching the 12-byte unsigned form, counts as cut off.
        boolean signed = same(previous, 0, header, Math.min(length, 16));
        boolean unsigned = same(previous, 4, header, Math.min(length, 12));
        require(signed || unsigned);
        int consumed = signed ? 16 : 12;
        if (length < consumed) {
            return false;
        }
        zip.seek(restore + consumed);
        return true;
    }

    /** Checks that a truncated entry is a media image whose leading bytes match its extension. */
    private static boolean isImage(Entry entry) {
        // Only direct children of word/media count; 11 is the length of that prefix, so any later
        // slash means a subfolder.
        String name = entry.name.toLowerCase(Locale.ROOT);
        if (!name.startsWith("word/media/") || name.indexOf('/', 11) >= 0) {
            return false;
        }
        byte[] data = entry.prefix;
        int length = entry.prefixLength;
        // Each extension is checked against its format's leading bytes, read from prefix as
        // little-endian values.
        if (name.endsWith(".png")) {
            return length >= 8 && u32(data, 0) == 0x474E5089L && u32(data, 4) == 0x0A1A0A0DL;
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return length >= 3 && u16(data, 0) == 0xD8FF && (data[2] & 0xFF) == 0xFF;
        }
        if (name.endsWith(".gif")) {
            return length >= 6 && u32(data, 0) == 0x38464947L
                    && (data[4] == '7' || data[4] == '9') && data[5] == 'a';
        }
        return name.endsWith(".bmp") && length >= 2 && data[0] == 'B' && data[1] == 'M';
    }

    /** Records the single 32-bit field allowed to be rewritten in the copy. */
    private void planCorrection(long offset, long value) throws Unproven {
        // A second correction of either kind fails, so at most one 32-bit field of the copy is
        // changed.
        require(repairField < 0L);
        repairField = offset;
        repairValue = value;
    }

    /**
     * Reads one central record at the current position and requires it to point at a still
     * unmatched local entry with identical version, flags, method, time, CRC, sizes and name
     * bytes. With matchRoot, a record whose offset matches no local header but whose name equals
     * the root's is accepted and its offset field, 42 bytes into the record, is planned for
     * correction.
     */
    private void verifyCentral(boolean matchRoot) throws IOException {
        long position = zip.getFilePointer();
        require(signature() == CENTRAL);
        fields(42);
        int nameLength = u16(header, 24);
        int extraLength = u16(header, 26);
        int commentLength = u16(header, 28);
        // Header indexes start at record byte 4, so 24, 26 and 28 hold the name, extra and comment
        // lengths and 38 the local header offset.
        budget(46L + nameLength + extraLength + commentLength);
        long offset = u32(header, 38);
        require(offset != ZIP64 && nameLength <= 1024);
        zip.readFully(compressed, 0, nameLength);
        Entry entry = offsets.get(offset);
        if (matchRoot && entry == null && nameLength == root.nameBytes.length
                && same(root.nameBytes, 0, compressed, nameLength)) {
            planCorrection(position + 42, root.offset);
            entry = root;
        }
        require(entry != null && !entry.seen
                && u16(header, 2) == entry.version && u16(header, 4) == entry.flags
                && u16(header, 6) == entry.method && u32(header, 8) == entry.stamp
                && u32(header, 12) == entry.crc && u32(header, 16) == entry.packed
                && u32(header, 20) == entry.size && nameLength == entry.nameBytes.length
                && u16(header, 30) == 0);
        // The top four bits of the external attributes, when set, must be 4 for directory names
        // and 8 for others; the 0x10 bit, which writeCentral sets for directories, is allowed only
        // on directory names.
        int hostAttributes = (int) (u32(header, 34) >>> 28);
        require(hostAttributes == 0
                || (entry.name.endsWith("/") ? hostAttributes == 4 : hostAttributes == 8));
        require((u32(header, 34) & 0x10L) == 0L || entry.name.endsWith("/"));
        for (int index = 0; index < nameLength; index++) {
            require(entry.nameBytes[index] == compressed[index]);
        }
        extras(extraLength);
        advance(commentLength);
        entry.seen = true;
    }

    /**
     * Checks the end record after the central directory: single disk, entry counts equal to the
     * walked entries, size and start equal to what was just read, and a comment running exactly to
     * end.
     */
    private void verifyExistingEnd(long centralStart) throws IOException {
        long centralSize = zip.getFilePointer() - centralStart;
        long signature = signature();
        require(signature == END);
        fields(18);
        int commentLength = u16(header, 16);
        require(u16(header, 0) == 0 && u16(header, 2) == 0
                && u16(header, 4) == entries.size() && u16(header, 6) == entries.size()
                && u32(header, 8) == centralSize
                && u32(header, 12) == centralStart && end - zip.getFilePointer() == commentLength);
        budget(22L + commentLength);
    }

    /**
     * Builds a 46-byte central record from the measured entry values with zero extra, comment and
     * disk fields, so local extra fields are not carried over.
     */
    private void writeCentral(Entry entry) throws IOException {
        Arrays.fill(header, (byte) 0);
        put32(header, 0, CENTRAL);
        put16(header, 4, 20);
        put16(header, 6, entry.version);
        put16(header, 8, entry.flags);
        put16(header, 10, entry.method);
        put32(header, 12, entry.stamp);
        put32(header, 16, entry.crc);
        put32(header, 20, entry.packed);
        put32(header, 24, entry.size);
        put16(header, 28, entry.nameBytes.length);
        if (entry.name.endsWith("/")) {
            put32(header, 38, 0x10L);
        }
        put32(header, 42, entry.offset);
        zip.write(header);
        zip.write(entry.nameBytes);
    }

    /**
     * Walks local entries from offset 0 until a central signature or end. With opened, the
     * existing central directory and end record are verified and at most one planned field is
     * written. Without it, a missing central directory, or one lost with a dropped image, is
     * rebuilt at the cutoff; an intact one only gets a new end record appended.
     */
    private Result verify(File temp, ZipFile opened) throws IOException {
        zip.seek(0L);
        long cutoff = end;
        String omitted = null;
        while (zip.getFilePointer() < end) {
            cancelled();
            long position = zip.getFilePointer();
            long signature = signature();
            if (signature == CENTRAL) {
                zip.seek(position);
                break;
            }
            // A bad signature is tolerated only with opened and only for the root entry, checked
            // after parsing below, where a rewrite to LOCAL is planned.
            require(signature == LOCAL || opened != null);
            if (entries.size() >= 20000) {
                Limits.exceeded(DocumentReadLimitException.Kind.ZIP_ENTRY_COUNT,
                        entries.size() + 1L, 20000L);
                return null;
            }
            Entry entry = local(position);
            if ("_rels/.rels".equals(entry.name)) {
                root = entry;
            }
            if (signature != LOCAL) {
                require(entry == root);
                planCorrection(position, LOCAL);
            }
            if (!readPayload(entry)) {
                // Only the last entry may be cut off, only while rebuilding, and only if it is a
                // media image; it is dropped by cutting the copy at its header.
                require(opened == null && isImage(entry));
                omitted = entry.name;
                cutoff = position;
                break;
            }
            entries.add(entry);
            offsets.put(position, entry);
            total += entry.size;
        }
        require(!entries.isEmpty());
        // A file may not also be used as a parent folder of another entry.
        for (String path : paths) {
            cancelled();
            // For example, a file word/x plus an entry word/x/y.xml fails when the prefix word/x
            // is found in files.
            for (int index = path.indexOf('/'); index >= 0; index = path.indexOf('/', index + 1)) {
                require(!files.contains(path.substring(0, index)));
            }
        }
        long centralStart = zip.getFilePointer();
        // centralStart equal to end means no central directory followed the entries.
        boolean truncate = omitted != null || centralStart == end;
        if (opened != null) {
            // In repair mode nothing may be cut, the root must exist, and the central directory
            // must list exactly the walked entries, each also matching what ZipFile reports.
            require(!truncate && root != null && opened.size() == entries.size());
            for (Entry entry : entries) {
                cancelled();
                ZipEntry found = opened.getEntry(entry.name);
                require(found != null && entry.name.equals(found.getName()) && found.getMethod() == entry.method
                        && found.getCrc() == entry.crc && found.getSize() == entry.size
                        && found.getCompressedSize() == entry.packed);
                verifyCentral(true);
            }
            verifyExistingEnd(centralStart);
            // The correction is written only after every check passed, so a failure leaves the
            // copy unchanged.
            if (repairField >= 0L) {
                zip.seek(repairField);
                zip.writeInt(Integer.reverseBytes((int) repairValue));
            }
            return new Result(temp, false, null);
        }
        if (truncate) {
            // Drops any cut-off image bytes before the new directory is written.
            zip.setLength(cutoff);
            zip.seek(cutoff);
            for (Entry entry : entries) {
                cancelled();
                writeCentral(entry);
            }
            centralStart = cutoff;
        } else {
            for (int index = 0; index < entries.size(); index++) {
                cancelled();
                verifyCentral(false);
            }
            // The central records must run exactly to end, meaning only the end record is missing.
            require(zip.getFilePointer() == end);
        }
        long centralSize = zip.getFilePointer() - centralStart;
        // 22-byte end record whose disk numbers and comment length stay zero.
        byte[] tail = new byte[22];
        put32(tail, 0, END);
        put16(tail, 8, entries.size());
        put16(tail, 10, entries.size());
        put32(tail, 12, centralSize);
        put32(tail, 16, centralStart);
        zip.write(tail);
        return new Result(temp, truncate, omitted);
    }

    /**
     * Copies original to a temporary file in chunks and runs verify on the copy, so the original
     * is only read. Sizes under 30 bytes or above MAX_SOURCE return null, as does a missing local
     * signature at offset 0 when no ZipFile is given.
     */
    private static Result recover(File original, ZipFile opened) throws IOException {
        cancelled();
        File temp = null;
        boolean done = false;
        try {
            long originalTime = original.lastModified();
            Result result;
            try (RandomAccessFile source = new RandomAccessFile(original, "r")) {
                long size = source.length();
                if (size < 30L || size > MAX_SOURCE) {
                    return null;
                }
                if (opened == null && Integer.reverseBytes(source.readInt()) != LOCAL) {
                    return null;
                }
                temp = Files.createTempFile("office-docx-end-", ".zip").toFile();
                try (RandomAccessFile zip = new RandomAccessFile(temp, "rw")) {
                    byte[] buffer = new byte[BUFFER];
                    source.seek(0L);
                    for (long copied = 0L; copied < size; ) {
                        cancelled();
                        int read = (int) Math.min(BUFFER, size - copied);
                        source.readFully(buffer, 0, read);
                        zip.write(buffer, 0, read);
                        copied += read;
                    }
                    // The source must not change while it is being copied.
                    require(source.length() == size && original.lastModified() == originalTime);
                    result = new DocxEndRecovery(zip, size, buffer).verify(temp, opened);
                }
            }
            cancelled();
            done = true;
            return result;
        } catch (Unproven | EOFException exc) {
            cancelled();
            return null;
        } finally {
            // The temporary copy is kept only when it is handed back to the caller.
            if (!done && temp != null) {
                temp.delete();
            }
        }
    }

    /**
     * Repairs with the help of an already opened ZipFile; without one it only logs through
     * AppLogger and returns null.
     */
    public static Result recoverRootEntry(File original, ZipFile opened) throws IOException {
        if (opened != null) {
            return recover(original, opened);
        }
        AppLogger.nullParameter("originalIndex");
        return null;
    }

    /**
     * Recovers without a ZipFile, so the copy's end is rebuilt or completed from the walked local
     * entries alone.
     */
    public static Result recover(File original) throws IOException {
        return recover(original, null);
    }
}
