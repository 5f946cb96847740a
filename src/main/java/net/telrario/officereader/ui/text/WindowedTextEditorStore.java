/*
 * Keeps an editable copy of a text file in a private session directory, cut into sections of about
 * PAGE_CHARS chars so only one section need be in memory at a time. Import copies the source,
 * settles and verifies a charset, and writes an index of byte and char offsets plus a format
 * header; resume reloads that state. Edited sections become draft page files, and writeContent
 * streams output by mixing drafts with untouched source bytes. save and the copy writers use that
 * stream, and save checks the source's SHA-256 first. CR, LF and CRLF totals are kept in step with
 * every edit.
 */
package net.telrario.officereader.ui.text;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import unnamed.AppLogger;
import unnamed.Cancellation;
import unnamed.Logger;
import unnamed.CharsetDetector;
import unnamed.ProgressCallback;

/**
 * Public entry points that read or change sessions, pages or counters synchronize on the instance;
 * helpers such as writeContent, readDraftPage and adjacentChar do not, and within this class they
 * are reached only from synchronized methods.
 */
public final class WindowedTextEditorStore implements Closeable {
    /**
     * PAGE_CHARS is the length import cuts sections to, one char more when a CRLF or surrogate
     * pair would be split; MAX_PAGE_CHARS caps a replaced page.
     */
    public static final int PAGE_CHARS = 8192, MAX_PAGE_CHARS = 32768;
    /**
     * RESERVED_SPACE keeps 4 MiB of disk free; INDEX_ENTRY is two longs (byte offset, char
     * offset); COPY_COMMITTED is one long; DIGEST_BYTES is the SHA-256 length and also equals the
     * 32-byte draft header; FORMAT_MAGIC must open every format file.
     */
    private static final int RESERVED_SPACE = 4 << 20, FORMAT_MAGIC = 0x54585432, INDEX_ENTRY = 16,
            COPY_COMMITTED = 8, DIGEST_BYTES = 32;
    /**
     * Only these charsets pass import and resume; names the running JVM does not support are
     * skipped by isListedEncoding.
     */
    public static final String[] ENCODING_NAMES = {
            "UTF-8", "UTF-16LE", "UTF-16BE",
            "windows-1256", "windows-1251", "windows-1252", "windows-949", "Shift_JIS", "GB18030",
            "US-ASCII"
    };
    /**
     * Shared by every store, so saves from different instances never overlap.
     */
    public static final Object SAVE_LOCK = new Object();

    /**
     * Raised when the source is missing, not a regular file, or its digest no longer matches
     * sourceDigest.
     */
    public static final class ConflictException extends IOException {
        public ConflictException() {
            super("Text changed outside the editor");
        }
    }

    public static final class EncodingException extends IOException {
        /**
         * Section index of the failing text, or -1 when the failure comes from import.
         */
        public final int page;

        public EncodingException(int page) {
            super("Text cannot be edited losslessly with this encoding");
            this.page = page;
        }
    }

    /**
     * Byte-order marks looked for at import: the first selects UTF-8, the others UTF-16LE and
     * UTF-16BE. A matched mark is kept in bom and written back ahead of the text.
     */
    public static final byte[] EMPTY_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    public static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    public static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};
    public static final byte[][] BINARY_SIGNATURES = {};

    /**
     * Line-ending totals of the whole text without one page, plus whether that page
     * follows a CR and precedes an LF.
     */
    public final static class EndingContext {
        public final boolean startsAfterCr, endsBeforeLf;
        public final long[] lineCounts;

        /**
         * Clones the totals and subtracts the page's current text (weight -1), leaving counts for
         * everything outside the page; the flags pair a CR or LF at the page edge with its
         * neighbour.
         */
        public EndingContext(long[] lineCounts, String previous, boolean startsAfterCr, boolean endsBeforeLf) {
            this.startsAfterCr = startsAfterCr;
            this.endsBeforeLf = endsBeforeLf;
            this.lineCounts = lineCounts.clone();
            countLineEndings(this.lineCounts, previous, -1, startsAfterCr, endsBeforeLf);
        }

        /**
         * Adds a candidate text to the outside totals and names the style. A CR total above CRLF
         * means lone CRs; an LF total above CRLF means lone LFs. Example: CR 3, LF 2, CRLF 2 gives
         * one kind for lone CR plus one for CRLF, so kinds is 2 and the label is Mixed; CR 0, LF
         * 4, CRLF 0 gives LF.
         */
        public String labelFor(String text) {
            final long[] counts = this.lineCounts.clone();
            countLineEndings(counts, text, 1, startsAfterCr, endsBeforeLf);
            int kinds = (counts[0] > counts[2] ? 1 : 0) + (counts[1] > counts[2] ? 1 : 0)
                    + (counts[2] > 0 ? 1 : 0);
            return kinds > 1 ? "Mixed" : counts[2] > 0 ? "CRLF" :
                    counts[0] > 0 ? "CR" : counts[1] > 0 ? "LF" : "None";
        }
    }

    public final File sourceFile, sessionDir;
    // Totals of CR, LF and CRLF endings in the whole text.
    public final long[] lineCounts = new long[3];
    /**
     * Set by importSource or resume before any section is read or written.
     */
    public Charset charset;
    public byte[] bom, sourceDigest;
    public int sectionCount;
    /**
     * revision counts committed page replacements; savedCopyRevision is the revision last exported
     * as a copy, -1 when none.
     */
    public long revision, savedCopyRevision = -1;
    /**
     * Context built for cachedPage, reused while that page is edited; -1 means nothing is cached.
     */
    public EndingContext cachedEnding;
    public int cachedPage = -1;
    /**
     * dirty mirrors the 'dirty' marker file, savedOriginal the trailing flag byte in 'saved'.
     */
    public boolean dirty, closed, savedOriginal;

    public WindowedTextEditorStore(File sourceFile, File sessionDir) {
        // The format file stores a digest of this exact path and resume compares it, so
        // normalizing lets two spellings of one path match.
        this.sourceFile = sourceFile.toPath().toAbsolutePath().normalize().toFile();
        this.sessionDir = sessionDir;
    }

    public int pageCount() {
        return sectionCount;
    }

    /**
     * Returns the entry's second long, the section's starting char offset. Example: index 2 seeks
     * to 2*16+8 = 40.
     */
    public synchronized long pageStartOffset(int index) throws IOException {
        checkPageIndex(index);
        try (RandomAccessFile index2 = new RandomAccessFile(fileInSession("index"), "r")) {
            index2.seek(INDEX_ENTRY * (long) index + 8);
            return index2.readLong();
        }
    }

    /**
     * Binary search for the last section whose starting char offset is at most offset. With starts
     * 0, 8192, 16385 and offset 10000: mid 1 (8192 ≤ 10000) sets lo 1, mid 2 (16385 > 10000) sets
     * hi 1, result 1. Taking the upper middle keeps lo = mid from looping; offsets below 0 give 0.
     */
    public synchronized int pageAtOffset(long offset) throws IOException {
        checkOpen();
        try (RandomAccessFile index = new RandomAccessFile(fileInSession("index"), "r")) {
            int lo = 0, hi = sectionCount - 1;
            while (lo < hi) {
                int mid = lo + (int) ((hi - lo + 1L) / 2);
                index.seek(8 + (long) mid * INDEX_ENTRY);
                if (index.readLong() <= offset) lo = mid;
                else hi = mid - 1;
            }
            return lo;
        }
    }

    /**
     * Leaves the charset to the BOM or to detection.
     */
    public static WindowedTextEditorStore open(File source, File sessionParent) throws IOException {
        return open(source, sessionParent, null);
    }

    public static WindowedTextEditorStore open(File source, File sessionParent, String charsetName)
            throws IOException {
        // NOFOLLOW_LINKS makes a symlink count as unavailable; in that case it logs and returns
        // null.
        if (source == null || sessionParent == null || !Files.isRegularFile(source.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            Logger.error("Text source unavailable");
            return null;
        }
        Files.createDirectories(sessionParent.toPath());
        // Random name fits resume's pattern: txt-edit- plus a 36-char UUID.
        final File session = new File(sessionParent, "txt-edit-" + UUID.randomUUID());
        Files.createDirectory(session.toPath());
        final WindowedTextEditorStore store = new WindowedTextEditorStore(source, session);
        try {
            store.importSource(charsetName);
            return store;
        } catch (Throwable exception) {
            store.close();
            throw exception;
        }
    }

    public static WindowedTextEditorStore resume(File source, File sessionParent, String sessionName)
            throws IOException {
        // The pattern limits sessionName to the form open creates, so it cannot climb out of
        // sessionParent.
        if (source == null || sessionParent == null || sessionName == null
                || !sessionName.matches("txt-edit-[0-9a-f-]{36}")) {
            Logger.error("Invalid text session");
            return null;
        }
        final File session = new File(sessionParent, sessionName);
        if (!Files.isDirectory(session.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            Logger.error("Missing text session");
            return null;
        }
        final WindowedTextEditorStore store = new WindowedTextEditorStore(source, session);
        try (DataInputStream in = new DataInputStream(new FileInputStream(
                store.fileInSession("format")))) {
            // Fields come back in the order importSource wrote them: magic, path digest, charset
            // name, BOM length and bytes, section count, three line totals.
            if (in.readInt() != FORMAT_MAGIC) throw new IOException("Invalid text session");
            byte[] sourcePathDigest = new byte[DIGEST_BYTES];
            in.readFully(sourcePathDigest);
            // A session belongs to one source path; opening it for another path fails here.
            if (!MessageDigest.isEqual(sourcePathDigest, sha256Digest().digest(
                    store.sourceFile.getPath().getBytes(StandardCharsets.UTF_8)))) {
                throw new IOException("Wrong text session");
            }
            store.charset = Charset.forName(in.readUTF());
            int length = in.readUnsignedByte();
            // The BOMs handled here are at most 3 bytes.
            if (!isListedEncoding(store.charset) || length > 3) throw new IOException("Invalid text session");
            in.readFully(store.bom = new byte[length]);
            store.sectionCount = in.readInt();
            for (int i = 0; i < store.lineCounts.length; i++) store.lineCounts[i] = in.readLong();
            // The index holds one entry per section plus a closing entry, so 3 sections need
            // (3+1)*16 = 64 bytes.
            if (store.sectionCount < 1 || store.fileInSession("index").length()
                    != ((long) store.sectionCount + 1) * INDEX_ENTRY
                    || !store.fileInSession("source").isFile()) {
                throw new IOException("Incomplete text session");
            }
        }
        store.sourceDigest = new byte[DIGEST_BYTES];
        // Import writes only the digest, so read() returns -1 and savedOriginal stays false until
        // a save appends the 1.
        try (DataInputStream in = new DataInputStream(new FileInputStream(store.fileInSession("saved")))) {
            in.readFully(store.sourceDigest);
            store.savedOriginal = in.read() == 1;
        }
        store.dirty = store.fileInSession("dirty").isFile();
        // Holds the 8-byte revision written by noteCopySaved.
        if (store.fileInSession("copied").isFile()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(store.fileInSession("copied")))) {
                store.savedCopyRevision = in.readLong();
            }
        }
        // The newest draft page holds the current line-ending totals.
        try (DirectoryStream<Path> pages = Files.newDirectoryStream(session.toPath(), "page-*")) {
            // Directory order is unspecified, so every draft header is read and only the highest
            // revision's totals are kept; revision ends at that maximum so new drafts get larger
            // numbers.
            for (Path page : pages) {
                checkCancelled();
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(page), 64))) {
                    long pageRevision = in.readLong();
                    if (pageRevision > store.revision) {
                        for (int i = 0; i < store.lineCounts.length; i++) store.lineCounts[i] = in.readLong();
                        store.revision = pageRevision;
                    }
                }
            }
        }
        return store;
    }

    /**
     * Copies the source, settles the charset, splits the text into sections, and checks that
     * re-encoding them yields exactly the copied bytes.
     */
    public void importSource(String charsetName) throws IOException {
        File copy = fileInSession("source");
        final MessageDigest digest = sha256Digest();
        byte[] buffer = new byte[64 * 1024];
        final File source = sourceFile;
        final File session = sessionDir;
        // Checks up front, through availableSpace, that the whole copy fits beside the reserve.
        availableSpace(session, source.length());
        long budget = 0;
        try (InputStream in = new DigestInputStream(Files.newInputStream(source.toPath(),
                LinkOption.NOFOLLOW_LINKS), digest);
             FileOutputStream output = new FileOutputStream(copy)) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                checkCancelled();
                // budget spaces out free-space checks: refilled to at most 1 MiB when what remains
                // cannot cover the current read. With 64 KiB reads and ample space, budget after n
                // reads is 1 MiB − n·64 KiB, so a check recurs every 16 reads.
                if (budget <= read) budget = Math.min(1L << 20, availableSpace(session, read));
                budget -= read;
                output.write(buffer, 0, read);
            }
            output.getFD().sync();
        }
        // digest() yields the raw-file hash and resets the digest for the round-trip check below.
        sourceDigest = digest.digest();

        // At most 16 bytes, fewer for a short file so readFully does not hit end of stream.
        byte[] prefix = new byte[(int) Math.min(16, copy.length())];
        try (DataInputStream in = new DataInputStream(new FileInputStream(copy))) {
            in.readFully(prefix);
        }
        for (byte[] signature : BINARY_SIGNATURES) {
            if (hasPrefix(prefix, signature)) throw new EncodingException(-1);
        }
        // These are the UTF-32 byte-order marks; tested before the UTF-16LE mark because FF FE
        // also begins the UTF-32LE one.
        if (hasPrefix(prefix, new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0}) || hasPrefix(prefix, new byte[]{0, 0, (byte) 0xFE, (byte) 0xFF}))
            throw new EncodingException(-1);

        bom = new byte[0];
        Charset bomCharset = null;
        if (hasPrefix(prefix, EMPTY_BOM)) {
            bom = EMPTY_BOM;
            bomCharset = StandardCharsets.UTF_8;
        } else if (hasPrefix(prefix, UTF16LE_BOM)) {
            bom = UTF16LE_BOM;
            bomCharset = StandardCharsets.UTF_16LE;
        } else if (hasPrefix(prefix, UTF16BE_BOM)) {
            bom = UTF16BE_BOM;
            bomCharset = StandardCharsets.UTF_16BE;
        }
        try {
            // An explicit name wins, then the BOM, then detection; a name that contradicts a
            // present BOM is rejected.
            charset = charsetName != null ? Charset.forName(charsetName)
                    : bomCharset != null ? bomCharset : CharsetDetector.detect(copy, null).charset;
            if (!isListedEncoding(charset) || bomCharset != null && !bomCharset.equals(charset))
                throw new EncodingException(-1);
        } catch (IllegalArgumentException exception) {
            throw new EncodingException(-1);
        }
        // The reset digest now takes the BOM and then each re-encoded section; the result must
        // equal the raw-file hash.
        digest.update(bom);
        // Each index entry holds the byte offset in the source copy and the char offset of a section.
        try (FileInputStream source2 = new FileInputStream(copy);
             FileOutputStream indexOutput = new FileOutputStream(fileInSession("index"));
             DataOutputStream index = new DataOutputStream(new BufferedOutputStream(indexOutput))) {
            // Starts after the BOM so it is not decoded into the text.
            source2.getChannel().position(bom.length);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(source2,
                    charset.newDecoder()), 16 * 1024)) {
                // One spare slot holds the char pulled in to complete a pair.
                char[] text = new char[PAGE_CHARS + 1];
                long sourceOffset = bom.length, textOffset = 0;
                int read;
                do {
                    checkCancelled();
                    // Free space is rechecked once every 512 sections.
                    if ((sectionCount & 511) == 0) availableSpace(session, PAGE_CHARS);
                    read = 0;
                    // A reader may return fewer chars than asked, so reading loops until the
                    // section is full or input ends.
                    while (read < PAGE_CHARS) {
                        int count = reader.read(text, read, PAGE_CHARS - read);
                        if (count == -1) break;
                        read += count;
                    }
                    // Only an empty text gets an empty section.
                    if (read == 0 && sectionCount != 0) break;
                    // Keep CRLF pairs and surrogate pairs within one section.
                    if (read == PAGE_CHARS) {
                        final char last = text[read - 1];
                        if (last == '\r' || Character.isHighSurrogate(last)) {
                            // mark/reset returns the peeked char when it does not complete the
                            // pair. Example: a full section ending in CR followed by LF grows to
                            // 8193 chars; followed by 'x' it stays at 8192 and 'x' opens the next
                            // section.
                            reader.mark(1);
                            final int next = reader.read();
                            boolean keepNext = (last == '\r' && next == '\n')
                                    || (Character.isHighSurrogate(last) && next >= 0
                                    && Character.isLowSurrogate((char) next));
                            if (keepNext) text[read++] = (char) next;
                            else reader.reset();
                        }
                    }
                    final String value = new String(text, 0, read);
                    // Sections never split a CRLF, so counting each section alone gives correct
                    // totals.
                    countLineEndings(lineCounts, value, 1, false, false);
                    rejectControlChars(value, -1);
                    if (sectionCount == 0) rejectBinaryPrefix(-1, value);
                    // The encoded length advances the byte offset, so each entry records where its
                    // section starts in the copy.
                    final ByteBuffer encoded = charset.newEncoder().encode(CharBuffer.wrap(text, 0, read));
                    index.writeLong(sourceOffset);
                    index.writeLong(textOffset);
                    sourceOffset += encoded.remaining();
                    textOffset += read;
                    digest.update(encoded);
                    // sectionCount is an int, so import stops before it would wrap.
                    if (sectionCount == Integer.MAX_VALUE)
                        throw new IOException("Too many text sections");
                    sectionCount++;
                } while (read != 0);
                // The closing entry ends the last section, letting readPage and writeContent read
                // the next entry's offset for any section.
                index.writeLong(sourceOffset);
                index.writeLong(textOffset);
            } catch (CharacterCodingException exception) {
                throw new EncodingException(-1);
            }
            index.flush();
            indexOutput.getFD().sync();
        }
        // A mismatch means decoding then encoding did not reproduce the file, so even untouched
        // text would change on save.
        if (!MessageDigest.isEqual(digest.digest(), sourceDigest))
            throw new EncodingException(-1);
        // Written last, so resume finds a format file only after index and copy are complete.
        try (FileOutputStream output = new FileOutputStream(fileInSession("format"));
             DataOutputStream format = new DataOutputStream(output)) {
            format.writeInt(FORMAT_MAGIC);
            format.write(sha256Digest().digest(sourceFile.getPath()
                    .getBytes(StandardCharsets.UTF_8)));
            format.writeUTF(charset.name());
            format.writeByte(bom.length);
            format.write(bom);
            format.writeInt(sectionCount);
            for (long count : lineCounts) format.writeLong(count);
            output.getFD().sync();
        }
        // 'saved' starts with the digest alone, which resume reads as savedOriginal false.
        writeAndSync(fileInSession("saved"), sourceDigest);
    }

    /**
     * When the current thread is interrupted, hands off to Cancellation.cancel.
     */
    public static void checkCancelled() {
        if (Thread.currentThread().isInterrupted()) Cancellation.cancel("Editing cancelled");
    }

    /**
     * Returns spendable bytes above the 4 MiB reserve. Example: 10 MiB usable and 7 MiB required
     * leave 6 MiB, so it logs and returns 0. When getUsableSpace gives 0 it returns
     * Long.MAX_VALUE.
     */
    public static long availableSpace(File directory, long required) {
        final long usable = directory.getUsableSpace();
        if (usable > 0 && usable - RESERVED_SPACE < required) {
            Logger.error("Not enough space for text editing");
            return 0;
        }
        return usable > 0 ? usable - RESERVED_SPACE : Long.MAX_VALUE;
    }

    /**
     * Adds weight (+1 or -1) for each CR in counts[0], LF in counts[1] and CR-LF pair in
     * counts[2]. startAfterCr pairs a leading LF with a CR before the text; stopBeforeLf pairs a
     * trailing CR with an LF after it. Example: "a\r\nb\r" with stopBeforeLf gives CR 2, LF 1,
     * CRLF 2.
     */
    public static void countLineEndings(long[] counts, String text, int weight, boolean startAfterCr,
                                         boolean stopBeforeLf) {
        boolean previousCr = startAfterCr;
        for (int i = 0; i < text.length(); i++) {
            final char value = text.charAt(i);
            if (value == '\r') counts[0] += weight;
            if (value == '\n') {
                counts[1] += weight;
                if (previousCr) counts[2] += weight;
            }
            previousCr = value == '\r';
        }
        if (previousCr && stopBeforeLf) counts[2] += weight;
    }

    /**
     * The fsync makes the bytes durable before callers rename the file or rely on it.
     */
    public static void writeAndSync(File file, byte[] data) throws IOException {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
            output.getFD().sync();
        }
    }

    /**
     * writeCopy parses the index back out of this name.
     */
    public File pageFile(int index) {
        return fileInSession("page-" + index);
    }

    public File fileInSession(String name) {
        return new File(sessionDir, name);
    }

    /**
     * Walks outward from index, skipping empty sections, and returns the nearest neighbour char
     * (last char going back, first going forward), or 0 when none exists.
     */
    public char adjacentChar(int index, int direction) throws IOException {
        for (int i = index + direction; i >= 0 && i < sectionCount; i += direction) {
            checkCancelled();
            final String text = readPage(i);
            if (!text.isEmpty()) return text.charAt(direction < 0 ? text.length() - 1 : 0);
        }
        return 0;
    }

    public static boolean hasPrefix(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (data[i] != prefix[i]) return false;
        return true;
    }

    /**
     * Bounds a section's byte span: negative or longer than MAX_PAGE_CHARS+4 is logged and gives
     * 0.
     */
    public static int textLength(long start, long end) {
        final long length = end - start;
        if (start < 0 || length < 0 || length > MAX_PAGE_CHARS + 4L) {
            Logger.error("Invalid text index");
            return 0;
        }
        return (int) length;
    }

    /**
     * Problems are only reported through Logger.error; nothing is returned.
     */
    public void checkPageIndex(int index) {
        checkOpen();
        if (index < 0 || index >= sectionCount) Logger.error("Invalid text section");
    }

    public void checkOpen() {
        if (closed) Logger.error("Text session closed");
    }

    /**
     * A draft, if present, takes precedence over the copied source bytes.
     */
    public synchronized String readPage(int index) throws IOException {
        checkPageIndex(index);
        if (pageFile(index).isFile()) return readDraftPage(index);
        try (RandomAccessFile indexFile = new RandomAccessFile(fileInSession("index"), "r");
             RandomAccessFile source = new RandomAccessFile(fileInSession("source"), "r")) {
            // This entry gives the section's byte start; the next entry's first long gives its
            // end.
            indexFile.seek((long) index * INDEX_ENTRY);
            final long offset = indexFile.readLong();
            indexFile.readLong();
            byte[] encoded = new byte[textLength(offset, indexFile.readLong())];
            source.seek(offset);
            source.readFully(encoded);
            return charset.newDecoder().decode(ByteBuffer.wrap(encoded)).toString();
        }
    }

    // A draft page starts with its revision and the three line-ending totals, followed by UTF-16 text.
    public String readDraftPage(int index) throws IOException {
        final File pageFile = pageFile(index);
        // The header (revision plus three totals, 4 longs) is 32 bytes, the value of DIGEST_BYTES;
        // the rest must be an even byte count no larger than 2*MAX_PAGE_CHARS.
        final long textBytes = pageFile.length() - DIGEST_BYTES;
        if (textBytes < 0 || (textBytes & 1) != 0 || textBytes > MAX_PAGE_CHARS * 2L) {
            Logger.error("Invalid draft section");
            return null;
        }
        final byte[] encoded = new byte[(int) textBytes];
        try (RandomAccessFile file = new RandomAccessFile(pageFile, "r")) {
            file.seek(DIGEST_BYTES);
            file.readFully(encoded);
        }
        // ByteBuffer is big-endian by default, matching how replacePage stored the chars.
        final CharBuffer text = ByteBuffer.wrap(encoded).asCharBuffer();
        return text.toString();
    }

    /**
     * The cache stays valid for one page because replacing it changes only that page's share of
     * lineCounts; editing any other page passes through here and replaces the cache.
     */
    public synchronized EndingContext endingContext(int index) throws IOException {
        checkPageIndex(index);
        if (cachedPage != index) {
            // The 0 returned for a missing neighbour matches neither CR nor LF.
            final boolean startsAfterCr = adjacentChar(index, -1) == '\r';
            final boolean endsBeforeLf = adjacentChar(index, 1) == '\n';
            cachedEnding = new EndingContext(lineCounts, readPage(index), startsAfterCr, endsBeforeLf);
            cachedPage = index;
        }
        return cachedEnding;
    }

    /**
     * Stores text as the new draft of one section and updates the line totals, committing only
     * after the draft is on disk.
     */
    public synchronized void replacePage(int index, String text) throws IOException {
        checkPageIndex(index);
        if (text == null || text.length() > MAX_PAGE_CHARS)
            throw new IOException("Text section too large");
        // Unchanged text writes nothing and keeps the revision.
        if (text.equals(readPage(index))) return;
        final EndingContext ending = endingContext(index);
        final long[] counts = ending.lineCounts.clone();
        countLineEndings(counts, text, 1, ending.startsAfterCr, ending.endsBeforeLf);

        // Layout: revision+1, three totals, then two bytes per char; 100 chars give 200+32 = 232
        // bytes.
        final ByteBuffer draft = ByteBuffer.allocate((text.length() << 1) + DIGEST_BYTES);
        draft.putLong(revision + 1);
        for (long count : counts) draft.putLong(count);
        // asCharBuffer begins at the current position, just past the 32-byte header.
        draft.asCharBuffer().put(text);
        availableSpace(sessionDir, draft.capacity() + 4096L);
        // The dirty marker goes down before the first draft, so a resumed session sees unsaved
        // edits.
        if (!dirty) {
            writeAndSync(fileInSession("dirty"), new byte[0]);
            dirty = true;
        }
        final Path temporary = Files.createTempFile(sessionDir.toPath(), "draft-", ".tmp");
        try {
            writeAndSync(temporary.toFile(), draft.array());
            // The move publishes the whole draft at once; revision and totals change only after it
            // succeeds, so a failure leaves memory matching disk.
            Files.move(temporary, pageFile(index).toPath(), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            revision++;
            System.arraycopy(counts, 0, lineCounts, 0, counts.length);
        } finally {
            // After a successful move the temporary name is gone, so this only removes leftovers.
            Files.deleteIfExists(temporary);
        }
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public String encodingLabel() {
        return charset.name() + (bom.length == 0 ? "" : " · BOM");
    }

    public synchronized boolean hasSavedOriginal() {
        return savedOriginal;
    }

    public synchronized boolean hasSavedCopy() {
        return savedCopyRevision >= 0;
    }

    /**
     * True only if no page has been replaced since the last noteCopySaved.
     */
    public synchronized boolean currentWasCopied() {
        return savedCopyRevision == revision;
    }

    /**
     * Writes copied-next then renames it over copied, so resume reads either the old or the new
     * revision, never a partial one.
     */
    public synchronized void noteCopySaved() throws IOException {
        checkOpen();
        savedCopyRevision = revision;
        final File marker = fileInSession("copied-next");
        final ByteBuffer revisionMarker = ByteBuffer.allocate(COPY_COMMITTED);
        revisionMarker.putLong(revision);
        writeAndSync(marker, revisionMarker.array());
        Files.move(marker.toPath(), fileInSession("copied").toPath(),
                StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Replaces the source with the current text after confirming nobody changed it meanwhile.
     */
    public synchronized void save() throws IOException {
        checkOpen();
        // Instance lock first, then the shared SAVE_LOCK.
        synchronized (SAVE_LOCK) {
            final Path source = sourceFile.toPath();
            checkSourceUnchanged();
            // The temporary file sits beside the source so the atomic move stays in one directory.
            final Path temporary = Files.createTempFile(source.getParent(), ".txt-editor-", ".tmp");
            try {
                final MessageDigest hash = sha256Digest();
                try (FileOutputStream output = new FileOutputStream(temporary.toFile());
                     OutputStream write = new BufferedOutputStream(new DigestOutputStream(
                             output, hash))) {
                    writeContent(write, new ProgressCallback(source.getParent().toFile()));
                    write.flush();
                    output.getFD().sync();
                }
                final byte[] newSourceDigest = hash.digest();
                // 'next' records the new digest with flag 1 before the source is replaced and
                // becomes 'saved' afterwards.
                writeAndSync(fileInSession("next"), ByteBuffer.allocate(newSourceDigest.length + 1)
                        .put(newSourceDigest).put((byte) 1).array());
                // Checking again just before the move catches outside changes made while writing.
                checkSourceUnchanged();
                final StandardCopyOption atomic = StandardCopyOption.ATOMIC_MOVE;
                Files.move(temporary, source, atomic, StandardCopyOption.REPLACE_EXISTING);
                // The written file's digest becomes the baseline for later conflict checks.
                sourceDigest = newSourceDigest;
                Files.move(fileInSession("next").toPath(), fileInSession("saved").toPath(),
                        atomic, StandardCopyOption.REPLACE_EXISTING);
                savedOriginal = true;
                // The marker is removed last, after the source and 'saved' are both updated.
                Files.deleteIfExists(fileInSession("dirty").toPath());
                dirty = false;
            } finally {
                Files.deleteIfExists(temporary);
            }
        }
    }

    /**
     * Writes the whole current text to output after checks that throw before any byte is written.
     */
    public synchronized void writeCopy(OutputStream output) throws IOException {
        checkOpen();
        StringBuilder prefix = new StringBuilder(16);
        // Gathers the first 16 chars across sections; appendPrefix throws if they start like a
        // known binary format.
        for (int i = 0; prefix.length() < 16 && i < sectionCount; i++) {
            checkCancelled();
            appendPrefix(i, prefix, readPage(i));
        }
        // Check that every draft page can be encoded before anything is written.
        try (DirectoryStream<Path> pages = Files.newDirectoryStream(sessionDir.toPath(), "page-*")) {
            for (Path page : pages) {
                checkCancelled();
                // Names are 'page-' plus the index, so the number starts at char 5.
                final int index = Integer.parseInt(page.getFileName().toString().substring(5));
                encodePage(index, readDraftPage(index));
            }
        }
        writeContent(output, null);
        output.flush();
    }

    /**
     * Accepts only an empty regular file directly in the session whose name starts with 'export-'.
     */
    public synchronized void writeStagedCopy(File stage) throws IOException {
        checkOpen();
        if (stage == null || !sessionDir.equals(stage.getParentFile())
                || !stage.getName().startsWith("export-")
                || !Files.isRegularFile(stage.toPath(), LinkOption.NOFOLLOW_LINKS)
                || stage.length() != 0) {
            throw new IOException("Invalid private export stage");
        }
        try (OutputStream output = new BufferedOutputStream(Files.newOutputStream(stage.toPath(),
                StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS))) {
            writeContent(output, new ProgressCallback(sessionDir));
        }
    }

    public File sessionDirectory() {
        return sessionDir;
    }

    /**
     * Hashes the whole current file, so cost grows with its size.
     */
    public void checkSourceUnchanged() throws IOException {
        if (!Files.isRegularFile(sourceFile.toPath(), LinkOption.NOFOLLOW_LINKS))
            throw new ConflictException();
        final MessageDigest current = sha256Digest();
        try (InputStream input = Files.newInputStream(sourceFile.toPath(),
                LinkOption.NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = input.read(buffer)) != -1; ) {
                checkCancelled();
                current.update(buffer, 0, read);
            }
        }
        if (!MessageDigest.isEqual(current.digest(), sourceDigest)) throw new ConflictException();
    }

    /**
     * Reports the exception and returns null if SHA-256 is unavailable.
     */
    public static MessageDigest sha256Digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            AppLogger.report(exception);
            return null;
        }
    }

    /**
     * Streams BOM then each section in order: drafts are re-encoded, untouched sections copied
     * byte for byte from the source copy.
     */
    public void writeContent(OutputStream output, ProgressCallback progress) throws IOException {
        // Sized to textLength's upper bound, so any byte length it accepts fits.
        byte[] buffer = new byte[MAX_PAGE_CHARS + 4];
        final StringBuilder prefix = new StringBuilder(16);
        try (RandomAccessFile index = new RandomAccessFile(fileInSession("index"), "r");
             RandomAccessFile source = new RandomAccessFile(fileInSession("source"), "r")) {
            // The first entry's byte offset is bom.length, where text begins in the copy.
            long sourceOffset = index.readLong();
            index.readLong();
            source.seek(sourceOffset);
            if (progress != null) progress.advance(bom.length);
            output.write(bom);
            for (int i = 0; i < sectionCount; i++) {
                checkCancelled();
                final long nextOffset = index.readLong();
                index.readLong();
                final int byteLength = textLength(sourceOffset, nextOffset);
                if (pageFile(i).isFile()) {
                    final String text = readDraftPage(i);
                    appendPrefix(i, prefix, text);
                    final byte[] encoded = encodePage(i, text);
                    if (progress != null) progress.advance(encoded.length);
                    output.write(encoded);
                    // Skips the drafted section's original bytes so the next raw read starts in
                    // the right place.
                    source.seek(nextOffset);
                } else {
                    source.readFully(buffer, 0, byteLength);
                    // Raw sections are decoded only until 16 prefix chars are held, sparing a
                    // decode of the whole file.
                    if (prefix.length() < 16) {
                        appendPrefix(i, prefix, charset.newDecoder().decode(
                                ByteBuffer.wrap(buffer, 0, byteLength)).toString());
                    }
                    if (progress != null) progress.advance(byteLength);
                    output.write(buffer, 0, byteLength);
                }
                sourceOffset = nextOffset;
            }
            // After the last section sourceOffset is the closing entry's offset, which must equal
            // the copy's size.
            if (sourceOffset != source.length())
                throw new IOException("Incomplete text snapshot");
        }
    }

    /**
     * Rejects control chars, then encodes and decodes again; the text must come back unchanged,
     * otherwise EncodingException with this index. The encoder reports unmappable chars, such as
     * an Arabic letter under windows-1252.
     */
    public byte[] encodePage(int index, String text) throws IOException {
        rejectControlChars(text, index);
        try {
            final ByteBuffer data = charset.newEncoder().encode(CharBuffer.wrap(text));
            if (!charset.newDecoder().decode(data.duplicate()).toString().equals(text))
                throw new EncodingException(index);
            final byte[] encoded = new byte[data.remaining()];
            data.get(encoded);
            return encoded;
        } catch (CharacterCodingException exception) {
            throw new EncodingException(index);
        }
    }

    /**
     * Compares decoded text with the signatures of a few binary file formats.
     */
    public static void rejectBinaryPrefix(int index, String text) throws IOException {
        if (text.startsWith("%PDF-") || text.startsWith("SQLite format 3")
                || text.startsWith("GIF87a")
                || text.startsWith("GIF89a")) throw new EncodingException(index);
    }

    /**
     * Fills out to 16 chars over calls; sections "ab" then a 20-char one add 2 then 14. Each call
     * checks the partial prefix, so a signature can match before 16 chars are held.
     */
    public static void appendPrefix(int index, StringBuilder out, String text) throws IOException {
        if (out.length() == 16) return;
        out.append(text, 0, Math.min(text.length(), 16 - out.length()));
        rejectBinaryPrefix(index, out.toString());
    }

    /**
     * Allows tab, LF and CR; every other C0 control and DEL fails with the given index.
     */
    public static void rejectControlChars(String text, int index) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            final char value = text.charAt(i);
            if ((value < 0x20 && value != '\n' && value != '\r' && value != '\t')
                    || value == 0x7F) throw new EncodingException(index);
        }
    }

    /**
     * Charset.equals compares canonical names, so an alias such as "utf8" matches the UTF-8 entry.
     */
    public static boolean isListedEncoding(Charset value) {
        for (String encoding : ENCODING_NAMES) {
            if (Charset.isSupported(encoding) && value.equals(Charset.forName(encoding))) return true;
        }
        return false;
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        closed = true;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(sessionDir.toPath())) {
            for (Path file : files) Files.deleteIfExists(file);
        } catch (IOException | SecurityException ignored) {
        }
        sessionDir.delete();
    }
}
