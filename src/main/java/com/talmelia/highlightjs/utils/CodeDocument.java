/*
 * Copies a character stream into a temporary UTF-16BE file and serves it back as fixed-size pages
 * or as any char range. create fills the cache and records, for each page, its first char offset
 * and the 1-based line number of its first char. pageAt, start, end and readPage use those records
 * to find and decode slices by seeking to twice the char offset. retain and close share the owners
 * count, and the last close deletes the cache, so all reads must happen before then.
 */
package com.talmelia.highlightjs.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;

public final class CodeDocument implements Closeable {

    /**
     * Page size in chars; at two bytes per char a full page takes 262144 bytes of cache.
     */
    public static final int PAGE_CHARS = 128 * 1024;

    private final File cache;
    /**
     * Indexed by page in step with lines: starts holds each page's first char offset, lines its
     * first line number.
     */
    private final List<Long> starts = new ArrayList<>();
    private final List<Integer> lines = new ArrayList<>();
    /**
     * Total chars written, which is also the exclusive end of the last page.
     */
    private long length;
    /**
     * Starts at 1 for the creator; reaching 0 deletes the cache.
     */
    private int owners = 1;

    private CodeDocument(File cache) {
        this.cache = cache;
    }

    public static CodeDocument create(Reader in, File root) throws IOException {
        CodeDocument doc;
        try {
            doc = new CodeDocument(java.io.File.createTempFile("code-source-", ".utf16", root));
        } catch (IOException | RuntimeException e) {
            // Closed here because the try-with-resources that would close it is never reached.
            in.close();
            throw e;
        }
        boolean ok = false;
        try {
            try (PushbackReader source = new PushbackReader(in, 2);
                 BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(doc.cache), "UTF-16BE"))) {
                char[] buffer = new char[PAGE_CHARS];
                int line = 1;
                while (true) {
                    SourceDecoder.checkCancelled();
                    int read = 0;
                    // Keeps reading until the page is full or the stream ends, because a short
                    // read does not mean end of input.
                    while (read < buffer.length) {
                        int next = source.read(buffer, read, buffer.length - read);
                        if (next == -1) break;
                        read += next;
                        SourceDecoder.checkCancelled();
                    }
                    // Stops after the last page without adding an empty one; on empty input this
                    // test fails, so one empty page is recorded.
                    if (read == 0 && doc.length != 0) break;
                    if (read == buffer.length) {
                        // Keep a split surrogate pair or CR/LF together in the next page.
                        char last = buffer[read - 1];
                        if (Character.isHighSurrogate(last) || last == '\r') {
                            // The pushed-back char becomes the first char of the next page, so
                            // this page holds PAGE_CHARS - 1 chars.
                            read--;
                            source.unread(buffer[read]);
                        }
                    }
                    doc.starts.add(doc.length);
                    doc.lines.add(line);
                    out.write(buffer, 0, read);
                    for (int i = 0; i < read; i++) {
                        char c = buffer[i];
                        // CR LF, lone CR and lone LF each count as one break; thanks to the
                        // pushback, a CR at the end of a page can only be the input's last char.
                        if (c == '\n' || (c == '\r' && (i + 1 == read || buffer[i + 1] != '\n'))) line++;
                    }
                    doc.length += read;
                    // Reached only for empty input, after its single page was recorded.
                    if (read == 0) break;
                }
                ok = true;
            }
            return doc;
        } finally {
            // A failed copy releases the only owner, which deletes the partial cache.
            if (!ok) doc.close();
        }
    }

    public synchronized CodeDocument retain() {
        if (owners == 0) throw new IllegalStateException("Source already closed");
        owners++;
        return this;
    }

    @Override
    public synchronized void close() {
        // Closes after the count reaches zero are ignored.
        if (owners == 0) return;
        owners--;
        // If deletion fails and the file still exists, it is removed when the JVM exits instead.
        if (owners == 0 && !cache.delete() && cache.exists()) cache.deleteOnExit();
    }

    public int pageCount() {
        return starts.size();
    }

    public int firstLine(int page) {
        return lines.get(page);
    }

    /**
     * Returns the last page whose start is <= offset; the upper midpoint keeps the loop moving
     * when low = mid. Example with starts 0, 131072, 262144 and offset 200000: mid 1 fits so low =
     * 1, mid 2 is past it so high = 1, result 1.
     */
    public int pageAt(long offset) {
        int low = 0;
        int high = starts.size() - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (starts.get(mid) <= offset) low = mid;
            else high = mid - 1;
        }
        return low;
    }

    public String readPage(int page) throws IOException {
        return read(start(page), end(page));
    }

    public String read(long start, long end) throws IOException {
        // Bad or oversized ranges are reported and return null instead of throwing; the cap
        // exceeds PAGE_CHARS, so any single page passes.
        if (start < 0 || end < start || end > length || end - start > 139264L) {
            ErrorReporter.report("Invalid source range");
            return null;
        }
        SourceDecoder.checkCancelled();
        char[] text = new char[(int) (end - start)];
        try (RandomAccessFile in = new RandomAccessFile(cache, "r")) {
            // The cache holds two bytes per char, big-endian.
            in.seek(start * 2);
            byte[] raw = new byte[text.length * 2];
            in.readFully(raw);
            // Rebuilds each char from its high byte then its low byte, e.g. 0x00 0x41 gives 'A'.
            for (int i = 0; i < text.length; i++)
                text[i] = (char) (((raw[i * 2] & 0xff) << 8) | (raw[i * 2 + 1] & 0xff));
        }
        return new String(text);
    }

    public long start(int page) {
        return starts.get(page);
    }

    public long end(int page) {
        // The last page ends at length because no later start exists.
        return page + 1 < pageCount() ? starts.get(page + 1) : length;
    }

    /**
     * Decodes the whole cache from offset 0; the caller closes the reader, and it takes no owner
     * count.
     */
    public Reader openReader() throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(cache), "UTF-16BE"));
    }
}
