/*
 * Indexes a text file into two cache files: one holding all decoded text as UTF-16LE, one holding
 * each block's starting character offset as an 8-byte long. index() runs once on a worker thread
 * and appends blocks through appendBlock(); readers such as search() wait on this object's monitor
 * and are woken by notifyAll() after each append, the first pass, completion, failure or close. A
 * fast guess at the first block may be shown before the real charset is known, and is replaced if
 * decoding disagrees. search() streams blocks through a TextMatcher into a SearchResults, which
 * stores match positions compactly on disk.
 */
package net.telrario.officereader.ui.text;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import unnamed.CacheFile;
import unnamed.Cancellation;
import unnamed.CharsetDetector;
import unnamed.Failures;
import unnamed.TaggedCallbackAdapter;
import unnamed.TextBlockReader;
import unnamed.TextMatcher;

/**
 * Stores indexed text, block offsets, and reusable search result files.
 */
public final class LargeTextDocument implements Closeable {

    /**
     * Measured in characters, so free space is rechecked after roughly every 512K characters
     * appended rather than on every block.
     */
    private static final long SPACE_CHECK_INTERVAL = 512L * 1024L;

    public final File sourceFile;
    public final String encoding;
    public final File cacheDir;

    public final CacheFile textFile;
    public final CacheFile offsetFile;
    /**
     * Ring of the last 256 block starts, indexed by block modulo 256, so lookups near the indexing
     * tail skip a seek in the offset file.
     */
    public final long[] recentStarts = new long[256];

    public volatile int blocks;
    public volatile long textLength;
    public volatile boolean complete;
    /**
     * Bumped when already published blocks are discarded and rewritten, so holders of earlier text
     * can tell that it changed.
     */
    public volatile long revisionCount;
    /**
     * Character length at which appendBlock next checks free cache space; starting at 0 forces a
     * check on the first append.
     */
    public long nextSpaceCheck;

    public Thread indexThread;
    public IOException indexError;
    /**
     * Set once the charset-decoded first block is settled; search() waits for it so it never scans
     * the guessed block that may be replaced.
     */
    public boolean firstPassDone;
    public boolean indexing;
    public boolean closed;

    public LargeTextDocument(File sourceFile, String encoding, File cacheDir) throws IOException {
        this.sourceFile = sourceFile;
        this.encoding = encoding;
        this.cacheDir = cacheDir;
        this.textFile = new CacheFile(cacheDir);
        // If the second cache file cannot be created, the first is closed before rethrowing so no
        // file is left open.
        try {
            this.offsetFile = new CacheFile(cacheDir);
        } catch (IOException e) {
            textFile.close();
            throw e;
        }
    }

    /**
     * Returns the first block of a file whose leading bytes look like plain ASCII text, or null.
     */
    public static String readPlainText(File file) throws IOException {
        // The sample must be filled completely; a file shorter than 2050 bytes returns null and
        // takes the normal decoding path.
        byte[] sample = new byte[2050];
        try (FileInputStream stream = new FileInputStream(file)) {
            int position = 0;
            while (position < sample.length) {
                int count = stream.read(sample, position, sample.length - position);
                if (count < 0) return null;
                position += count;
            }
        }

        // Control characters and markup-like characters rule out plain text.
        for (int i = 0; i < 2050; i++) {
            byte value = sample[i];
            // Bytes are signed, so any byte of 0x80 or above is negative and fails the first test;
            // only 7-bit ASCII can pass.
            if ((value < ' ' && value != '\t' && value != '\n' && value != '\r')
                    || value == 0x7f || value == '<' || value == '~' || value == '+') {
                return null;
            }
        }

        return new TextBlockReader(new StringReader(
                new String(sample, StandardCharsets.US_ASCII))).nextBlock();
    }

    /**
     * Throws through Cancellation when the supplier reports cancellation or the current thread has
     * been interrupted, for example by close().
     */
    public static void checkCancelled(BooleanSupplier cancelled) {
        if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            Cancellation.raise("Text operation cancelled");
        }
    }

    public final void ensureOpen() {
        if (closed) Cancellation.raise("Text document closed");
    }

    public final synchronized void appendBlock(String text) throws IOException {
        // The ring slot, offset record and counters are updated under this lock, so a reader never
        // sees a block count ahead of its stored start.
        ensureOpen();
        if (blocks == Integer.MAX_VALUE) {
            throw new IOException("Too many text blocks");
        }

        if (textLength >= nextSpaceCheck) {
            long space = cacheDir.getUsableSpace();
            // A reported space of 0 is not treated as full; only a known positive amount under 4
            // MiB aborts the append.
            if (space > 0L && space < 4L * 1024L * 1024L) {
                throw new IOException("Not enough text cache space");
            }
            nextSpaceCheck = textLength + SPACE_CHECK_INTERVAL;
        }

        // Each UTF-16 unit takes two bytes, so a character offset shifted left once is the byte
        // position in the text file.
        textFile.access.seek(textLength << 1);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
        textFile.access.write(bytes);

        offsetFile.access.seek(((long) blocks) << 3);
        offsetFile.access.writeLong(textLength);
        recentStarts[blocks % recentStarts.length] = textLength;

        textLength += text.length();
        blocks++;
        // Wakes search() and any other waiter blocked until more blocks exist.
        notifyAll();
    }

    public int blockCount() {
        return blocks;
    }

    /**
     * Finds the last block starting at or before the offset, or -1 when there are no blocks.
     */
    public int blockForOffset(long offset) throws IOException {
        // Binary search over block starts for the greatest block whose start does not exceed the
        // offset; an offset before the first start still yields block 0. Example with starts 0,
        // 10, 25 and offset 12: middle 1 has start 10, so low becomes 1; middle 2 has start 25, so
        // high becomes 1; the result is 1.
        synchronized (this) {
            ensureOpen();
            int high = blocks - 1;
            if (high >= 0) {
                int low = 0;
                while (low < high) {
                    // Rounding the middle up keeps low moving when low and high differ by one;
                    // rounding down would repeat low = middle forever.
                    int middle = (int) (((long) high - low + 1L) / 2L) + low;
                    if (blockStart(middle) <= offset) {
                        low = middle;
                    } else {
                        high = middle - 1;
                    }
                }
                return low;
            }
        }
        return -1;
    }

    public synchronized long blockStart(int block) throws IOException {
        ensureOpen();
        // The block count is a valid argument and yields the total length, letting readBlock size
        // the last block as the gap to the end.
        if (block == blocks) return textLength;
        if (block < 0 || block > blocks) throw new IOException("Invalid block");
        // The ring holds exactly the newest 256 blocks; for blocks 300 and block 44 the gap is
        // 256, and slot 44 is overwritten only when block 300 is appended.
        if (blocks - block <= recentStarts.length) {
            return recentStarts[block % recentStarts.length];
        }
        offsetFile.access.seek(((long) block) << 3);
        return offsetFile.access.readLong();
    }

    public synchronized String readBlock(int block) throws IOException {
        long start = blockStart(block);
        // Length comes from the difference between this block's start and the next one's, in
        // characters.
        int length = (int) (blockStart(block + 1) - start);
        byte[] bytes = new byte[length << 1];
        textFile.access.seek(start << 1);
        textFile.access.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        closed = true;
        // The indexing thread is interrupted so its reads and waits stop; it is skipped when
        // close() runs on that same thread.
        if (indexThread != null && indexThread != Thread.currentThread()) {
            indexThread.interrupt();
        }
        // Waiters wake, call ensureOpen() and stop through Cancellation instead of waiting out
        // their timeout.
        notifyAll();
        textFile.close();
        offsetFile.close();
    }

    public void index(BooleanSupplier cancelled, Runnable progress) throws IOException {
        synchronized (this) {
            ensureOpen();
            // Only one indexing pass may run; index() is not restartable after it ends.
            if (indexing) throw new IllegalStateException("Already indexing");
            indexing = true;
            indexThread = Thread.currentThread();
        }

        try {
            checkCancelled(cancelled);
            // With no encoding given, a file that looks like plain ASCII has its first block
            // published at once, before charset detection opens the file.
            String firstBlock = encoding == null ? readPlainText(sourceFile) : null;
            if (firstBlock != null) {
                appendBlock(firstBlock);
                progress.run();
            }

            try (Reader reader = CharsetDetector.openReader(sourceFile, encoding)) {
                TextBlockReader splitter = new TextBlockReader(reader);
                String splitterFirstBlock = splitter.nextBlock();
                boolean reset;

                synchronized (this) {
                    ensureOpen();
                    // If the decoded first block differs from the ASCII guess, all stored text and
                    // offsets are dropped and the revision is bumped so viewers reload.
                    reset = firstBlock != null && !firstBlock.equals(splitterFirstBlock);
                    if (reset) {
                        blocks = 0;
                        textLength = 0L;
                        textFile.access.setLength(0L);
                        offsetFile.access.setLength(0L);
                    }
                    // When the guess matched, block 0 is already stored and blocks is 1, so the
                    // decoded copy is not appended twice.
                    if (blocks == 0 && splitterFirstBlock != null) {
                        appendBlock(splitterFirstBlock);
                    }
                    firstPassDone = true;
                    if (reset) revisionCount++;
                    notifyAll();
                }

                progress.run();
                long lastProgress = System.nanoTime();
                String text;
                while ((text = splitter.nextBlock()) != null) {
                    checkCancelled(cancelled);
                    appendBlock(text);
                    long now = System.nanoTime();
                    // Progress is reported at most once per 100 ms while blocks stream in.
                    if (now - lastProgress >= 100_000_000L) {
                        progress.run();
                        lastProgress = now;
                    }
                }

                synchronized (this) {
                    ensureOpen();
                    complete = true;
                    notifyAll();
                }
                progress.run();
            }
        } catch (IOException e) {
            synchronized (this) {
                // The error is published before rethrowing so searches waiting on this object fail
                // with the same exception.
                indexError = e;
                notifyAll();
            }
            throw e;
        } finally {
            synchronized (this) {
                indexThread = null;
                // An exit by cancellation or Cancellation leaves an error behind too, so waiting
                // searches stop instead of waiting for completion.
                if (!complete && indexError == null) {
                    indexError = new IOException("Text indexing stopped");
                }
                notifyAll();
            }
        }
    }

    public long length() {
        return textLength;
    }

    public boolean isComplete() {
        return complete;
    }

    public long revision() {
        return revisionCount;
    }

    public SearchResults search(String query, BooleanSupplier cancelled,
                                Consumer<SearchResults> progress) throws IOException {
        synchronized (this) {
            ensureOpen();
        }
        checkCancelled(cancelled);
        // The results are owned by the caller on success; on any failure they are closed by the
        // catch below.
        SearchResults results = new SearchResults(cacheDir);
        try {
            TextMatcher matcher = new TextMatcher(query, new TaggedCallbackAdapter((byte) 7, results));
            // A query with an empty pattern finds nothing and returns empty results without
            // waiting for indexing.
            if (matcher.pattern.isEmpty()) {
                checkCancelled(cancelled);
                progress.accept(results);
                return results;
            }

            long position = 0L;
            int block = 0;
            int latestCount = 0;
            long lastProgress = System.nanoTime();

            while (true) {
                checkCancelled(cancelled);
                synchronized (this) {
                    // Waits until the first pass is settled and the next block exists, or indexing
                    // has ended; the 100 ms timeout lets cancellation be polled.
                    while (!closed && indexError == null && !complete
                            && (!firstPassDone || block >= blocks)) {
                        checkCancelled(cancelled);
                        try {
                            wait(100L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("Text search cancelled");
                        }
                    }
                    ensureOpen();
                    if (indexError != null) throw indexError;
                    if (block >= blocks) break;
                }

                String text = readBlock(block);
                for (int i = 0; i < text.length(); ) {
                    int character = text.codePointAt(i);
                    int next = i + Character.charCount(character);
                    // Match positions are UTF-16 offsets into the whole text, so a surrogate pair
                    // spans two units from start to end.
                    long start = position + i;
                    long end = position + next;
                    if (character < 128) {
                        matcher.flushPending();
                        matcher.feed(TextMatcher.foldAscii(character), start, end);
                    } else {
                        String folded = matcher.fold(character);
                        // A character that folds to nothing produces no input, but extends a
                        // pending match's end to cover it.
                        if (folded.isEmpty()) {
                            if (matcher.pendingStart >= 0L) matcher.pendingEnd = end;
                        } else {
                            matcher.flushPending();
                            for (i = 0; i < folded.length(); i++) {
                                matcher.feed(folded.charAt(i), start, end);
                            }
                        }
                    }
                    i = next;
                }

                position += text.length();
                int count = results.count();
                long now = System.nanoTime();
                // The first match is reported at once; later changes are reported at most every
                // 100 ms.
                if (count != latestCount
                        && (latestCount == 0 || now - lastProgress >= 100_000_000L)) {
                    progress.accept(results);
                    latestCount = count;
                    lastProgress = now;
                }
                block++;
            }

            // Completes a match still pending at the end of the text before the final report.
            matcher.flushPending();
            checkCancelled(cancelled);
            progress.accept(results);
            return results;
        } catch (Throwable t) {
            results.close();
            throw t;
        }
    }

    /**
     * Stores match start/end pairs in varint blocks.
     */
    public static final class SearchResults implements Closeable {
        /**
         * SearchResults stores match positions in groups of 512: the newest, unfinished group
         * stays in the last arrays, and each full group is written to the data file, with its byte
         * start recorded in the index file.
         */
        private static final int ENTRIES_PER_BLOCK = 512;

        public final long[] lastStarts = new long[ENTRIES_PER_BLOCK];
        public final long[] lastEnds = new long[ENTRIES_PER_BLOCK];
        public final long[] starts = new long[ENTRIES_PER_BLOCK];
        public final long[] ends = new long[ENTRIES_PER_BLOCK];
        /**
         * Room for 512 pairs of varints of up to 10 bytes each, plus an 8-byte header.
         */
        public final byte[] buffer = new byte[ENTRIES_PER_BLOCK * 20 + 8];
        public final File file;

        public final CacheFile dataFile;
        public final CacheFile indexFile;
        /**
         * Byte length of the data file's used part; it bounds the read of the newest full group,
         * which has no following index entry.
         */
        public long dataEnd;
        public int loadedBlock = -1;
        public volatile int matchCount;
        public boolean closed;

        public SearchResults(File directory) throws IOException {
            this.file = directory;
            this.dataFile = new CacheFile(directory);
            try {
                this.indexFile = new CacheFile(directory);
            } catch (IOException e) {
                dataFile.close();
                throw e;
            }
        }

        /**
         * Writes little-endian base-128: seven bits per byte, high bit set on every byte except
         * the last. Example: 300 becomes 0xAC then 0x02.
         */
        public static int writeVarint(int offset, long value, byte[] bytes) {
            while (value >= 128L) {
                bytes[offset++] = (byte) (value | 128L);
                value >>>= 7;
            }
            bytes[offset++] = (byte) value;
            return offset;
        }

        public final long getMatchPosition(int index, boolean end) throws IOException {
            if (closed) {
                Cancellation.raise("Search results closed");
                return 0L;
            }
            if (index < 0 || index >= matchCount) {
                Failures.report("Invalid match");
                return 0L;
            }

            int block = index / ENTRIES_PER_BLOCK;
            int item = index % ENTRIES_PER_BLOCK;
            // Indexes in the group not yet written to disk are served from the in-memory last
            // arrays.
            if (block == matchCount / ENTRIES_PER_BLOCK) {
                return (end ? lastEnds : lastStarts)[item];
            }

            if (loadedBlock != block) {
                indexFile.access.seek(((long) block) << 3);
                long start = indexFile.access.readLong();
                // A group's byte span ends where the next group starts, or at dataEnd for the
                // newest full group.
                long next = (block + 1 == matchCount / ENTRIES_PER_BLOCK)
                        ? dataEnd : indexFile.access.readLong();

                dataFile.access.seek(start);
                // Each group record starts with an 8-byte base, followed by pairs of start delta
                // and length. Example: base 100, delta 5, length 3 gives start 105 and end 108;
                // the next start adds its delta to 105.
                long previous = dataFile.access.readLong();
                dataFile.access.readFully(buffer, 0, (int) (next - start - 8L));

                int[] offset = {0};
                for (int i = 0; i < ENTRIES_PER_BLOCK; i++) {
                    previous += readVarint(offset);
                    starts[i] = previous;
                    ends[i] = previous + readVarint(offset);
                }
                // Only one decoded group is cached, so alternating between two groups rereads the
                // data file each time.
                loadedBlock = block;
            }

            return (end ? ends : starts)[item];
        }

        /**
         * Reverses writeVarint, reading from buffer and advancing the one-element offset array
         * that the caller shares across calls.
         */
        public final long readVarint(int[] offset) {
            long value = 0L;
            int shift = 0;
            int current;
            do {
                current = buffer[offset[0]++];
                value |= ((long) (current & 127)) << shift;
                shift += 7;
            } while ((current & 128) != 0);
            return value;
        }

        /** Records one match; every full group of 512 is written to the data file. */
        public synchronized void add(long start, long end) throws IOException {
            int item = matchCount % ENTRIES_PER_BLOCK;
            lastStarts[item] = start;
            lastEnds[item] = end;
            if (item == ENTRIES_PER_BLOCK - 1) {
                int length = 0;
                long previous = lastStarts[0];
                for (int i = 0; i < ENTRIES_PER_BLOCK; i++) {
                    length = writeVarint(length, lastStarts[i] - previous, buffer);
                    length = writeVarint(length, lastEnds[i] - lastStarts[i], buffer);
                    previous = lastStarts[i];
                }
                indexFile.access.seek(((long) (matchCount / ENTRIES_PER_BLOCK)) << 3);
                indexFile.access.writeLong(dataEnd);
                dataFile.access.seek(dataEnd);
                dataFile.access.writeLong(lastStarts[0]);
                dataFile.access.write(buffer, 0, length);
                dataEnd += 8L + length;
                loadedBlock = -1;
            }
            matchCount++;
        }

        public synchronized long offsetAt(int index) throws IOException {
            return getMatchPosition(index, false);
        }

        public synchronized long endAt(int index) throws IOException {
            return getMatchPosition(index, true);
        }

        public int count() {
            return matchCount;
        }

        /**
         * Repeated close() calls return at once, so the search error path and the owner may both
         * close the results.
         */
        @Override
        public synchronized void close() {
            if (closed) return;
            closed = true;
            dataFile.close();
            indexFile.close();
        }
    }
}
