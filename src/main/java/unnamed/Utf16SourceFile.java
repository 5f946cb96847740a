/*
 * Copies a character stream into a temporary UTF-16BE file so that any char range can be read back
 * later by seeking, since every char takes exactly two bytes. create writes the text in chunks of
 * up to 131072 chars and records, for each chunk, its starting char offset and the line number it
 * starts on. openCount acts as a reference count: close lowers it and deletes the file when it
 * reaches zero.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

public final class Utf16SourceFile implements Closeable {
    public final File file;

    /**
     * Parallel lists: entry k of chunkStarts is a char offset, and entry k of chunkLineNumbers is
     * the 1-based line number at that offset.
     */
    public final ArrayList chunkStarts = new ArrayList();
    public final ArrayList chunkLineNumbers = new ArrayList();
    public int openCount = 1;
    /**
     * Total chars written; readRange uses it as the upper bound.
     */
    public long length;

    public Utf16SourceFile(File file) {
        this.file = file;
    }

    public static Utf16SourceFile create(Reader reader, File directory) throws IOException {
        Utf16SourceFile utf16SourceFile;
        try {
            // The reader is closed here because the try-with-resources below does not own it yet;
            // after that point that block closes it.
            utf16SourceFile = new Utf16SourceFile(File.createTempFile("code-source-", ".utf16", directory));
        } catch (IOException | RuntimeException e) {
            reader.close();
            throw e;
        }
        boolean completed = false;
        try (PushbackReader pushbackReader = new PushbackReader(reader, 2);
                Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(utf16SourceFile.file), "UTF-16BE"))) {
            char[] chars = new char[131072];
            int lineNumber = 1;
            while (true) {
                EncodingSniffer.checkCancelled();
                int count = 0;
                // Fills the chunk until it is full or the reader ends, since one read may return
                // fewer chars than asked for.
                while (true) {
                    if (count >= 131072) {
                        break;
                    }
                    int read = pushbackReader.read(chars, count, 131072 - count);
                    if (read == -1) {
                        break;
                    }
                    count += read;
                    EncodingSniffer.checkCancelled();
                }
                if (count == 0 && utf16SourceFile.length != 0) {
                    break;
                }
                // Keep a split surrogate pair or CRLF together in the next chunk.
                if (count == 131072) {
                    // Only a full chunk is trimmed, by one char, which the two-char pushback
                    // buffer can hold; at end of input a trailing '\r' stays and counts as a line
                    // break.
                    int last = count - 1;
                    char lastChar = chars[last];
                    if (Character.isHighSurrogate(lastChar) || lastChar == '\r') {
                        pushbackReader.unread(chars[last]);
                        count--;
                    }
                }
                utf16SourceFile.chunkStarts.add(Long.valueOf(utf16SourceFile.length));
                utf16SourceFile.chunkLineNumbers.add(Integer.valueOf(lineNumber));
                writer.write(chars, 0, count);
                for (int i = 0; i < count; i++) {
                    char c = chars[i];
                    // '\n' and a lone '\r' each end a line, while '\r\n' counts once, at its '\n':
                    // 'a\r\nb\rc\n' moves lineNumber from 1 to 4.
                    if (c == '\n' || (c == '\r' && (i + 1 == count || chars[i + 1] != '\n'))) {
                        lineNumber++;
                    }
                }
                utf16SourceFile.length += count;
                // Reached only for the first, empty chunk of empty input.
                if (count == 0) {
                    break;
                }
            }
            completed = true;
        } finally {
            // On any failure the single reference is released, which deletes the partial temporary
            // file.
            if (!completed) {
                utf16SourceFile.close();
            }
        }
        return utf16SourceFile;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final synchronized void close() {
        // Calls made after the count reaches zero do nothing, so the file is deleted at most once.
        int count = this.openCount;
        if (count == 0) {
            return;
        }
        int remaining = count - 1;
        this.openCount = remaining;
        // If deletion fails while the file still exists, removal waits until JVM exit.
        if (remaining == 0 && !this.file.delete() && this.file.exists()) {
            this.file.deleteOnExit();
        }
    }

    public final BufferedReader openReader() throws FileNotFoundException, UnsupportedEncodingException {
        // Decodes with the same encoding that create wrote, starting from the beginning of the
        // file.
        return new BufferedReader(new InputStreamReader(new FileInputStream(this.file), "UTF-16BE"));
    }

    public final String readRange(long start, long end) throws IOException {
        // Offsets are in chars, not bytes; a bad range is logged and yields null instead of an
        // exception.
        if (start >= 0 && end >= start && end <= this.length && end - start <= 139264) {
            EncodingSniffer.checkCancelled();
            int count = (int) (end - start);
            char[] chars = new char[count];
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(this.file, "r")) {
                // Twice the char offset gives the byte position: start 10 and end 15 seek to byte
                // 20 and read 10 bytes for 5 chars.
                randomAccessFile.seek(start << 1);
                byte[] bytes = new byte[count << 1];
                randomAccessFile.readFully(bytes);
                // Each char is stored as two big-endian bytes.
                for (int i = 0; i < count; i++) {
                    int offset = i << 1;
                    chars[i] = (char) ((bytes[offset + 1] & 255) | ((bytes[offset] & 255) << 8));
                }
            }
            return new String(chars);
        }
        Logger2.error("Invalid source range");
        return null;
    }
}
