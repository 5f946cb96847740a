/*
 * Opens input streams on one FB2 file and records each one, so close() can shut all still-open
 * streams at once and refuse new ones. `openStreams` is also the monitor for `closed`, and open()
 * re-checks it after creating a stream, closing that stream if close() ran in between.
 * detectCharset reads the file through open() and settles on a charset in this order: byte-order
 * marks, UTF-16 byte patterns around "<?", the XML declaration, then a full strict UTF-8 decode,
 * with windows-1252 as the fallback.
 */
package net.telrario.officereader.ui.activities.epub;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.TrackedInputStream;
import unnamed.Logger2;

/** Tracks the streams opened on an FB2 file so they can all be closed together. */
public final class Fb2DocumentSource implements Closeable {

    /**
     * Group 1 is the encoding name declared in the XML prolog.
     */
    public static final Pattern ENCODING_PATTERN = Pattern.compile(
            "<\\?xml\\s[^>]*encoding\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);
    public final File file;
    public final HashSet<InputStream> openStreams = new HashSet<>();
    public boolean closed;

    public Fb2DocumentSource(File file) {
        this.file = file;
    }

    @Override
    public void close() {
        // Takes a snapshot and clears the set under the lock, then closes each stream outside it;
        // close errors are ignored.
        InputStream[] snapshot;
        synchronized (openStreams) {
            closed = true;
            snapshot = openStreams.toArray(new InputStream[0]);
            openStreams.clear();
        }
        for (InputStream stream : snapshot) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Charset detectCharset() throws IOException {
        // Loops because one read may return fewer bytes than asked; reads up to 4,096 bytes or end
        // of file.
        byte[] prefix = new byte[4096];
        int length = 0;
        try (InputStream stream = open()) {
            while (length < prefix.length) {
                int read = stream.read(prefix, length, prefix.length - length);
                if (read == -1) break;
                length += read;
            }
        }
        if (length >= 2) {
            // Either UTF-16 byte-order mark selects UTF_16, which reads the mark to pick the byte
            // order.
            if ((prefix[0] & 0xFF) == 0xFF && (prefix[1] & 0xFF) == 0xFE)
                return StandardCharsets.UTF_16;
            if ((prefix[0] & 0xFF) == 0xFE && (prefix[1] & 0xFF) == 0xFF)
                return StandardCharsets.UTF_16;
        }
        if (length >= 3 && (prefix[0] & 0xFF) == 0xEF
                && (prefix[1] & 0xFF) == 0xBB && (prefix[2] & 0xFF) == 0xBF) {
            return StandardCharsets.UTF_8;
        }
        // Without a mark, "<?" with a zero byte before each char (00 3C 00 3F) means big-endian
        // UTF-16; the next check covers the little-endian order.
        if (length >= 4 && prefix[0] == 0 && prefix[1] == '<'
                && prefix[2] == 0 && prefix[3] == '?') {
            return StandardCharsets.UTF_16BE;
        }
        if (length >= 4 && prefix[0] == '<' && prefix[1] == 0
                && prefix[2] == '?' && prefix[3] == 0) {
            return StandardCharsets.UTF_16LE;
        }
        // ISO-8859-1 maps each byte to one char, so an ASCII declaration can be matched whatever
        // the real encoding. Unknown or invalid names throw IllegalArgumentException subclasses
        // and fall through.
        String header = new String(prefix, 0, length, StandardCharsets.ISO_8859_1);
        Matcher matcher = ENCODING_PATTERN.matcher(header);
        if (matcher.find()) {
            try { return Charset.forName(matcher.group(1)); }
            catch (IllegalArgumentException ignored) {}
        }
        // Decodes the whole file strictly; the first malformed or unmappable byte selects
        // windows-1252. Checking `closed` after each chunk lets close() abort a long scan with
        // IOException.
        try (Reader reader = new InputStreamReader(open(),
                StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT))) {
            char[] buffer = new char[4096];
            while (reader.read(buffer) != -1) {
                synchronized (openStreams) {
                    if (closed) throw new IOException("FB2 document closed");
                }
            }
            return StandardCharsets.UTF_8;
        } catch (CharacterCodingException ignored) {
            return Charset.forName("windows-1252");
        }
    }

    public InputStream open() throws IOException {
        synchronized (openStreams) {
            if (closed) throw new IOException("FB2 document closed");
        }
        InputStream stream = new TrackedInputStream(this,
                new BufferedInputStream(new FileInputStream(file)));
        synchronized (openStreams) {
            // close() may have run while the stream was being opened; do not
            // leak that late stream.
            if (!closed) {
                openStreams.add(stream);
                return stream;
            }
        }
        stream.close();
        Logger2.debug("FB2 document closed");
        throw new IOException("FB2 document closed");
    }

}
