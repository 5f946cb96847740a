/*
 * Joins finished PDF files into one output stream. The constructor writes a PDF header, then each
 * rebuildXref call reads one file's xref table and trailer, finds its /Root and /Pages objects,
 * and copies objects 1 to n-1 with every object number shifted by nextObjectNumber, so numbers
 * never collide across files. copyObject renumbers the references inside each object and adds a
 * /Parent 2 0 R entry to the old /Pages dictionary, pointing at a number no copied object
 * receives. For each copied object, the temp file receives its output position as a long, in copy
 * order. close() releases only that temp file.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.telrario.officereader.ui.text.pdf.TextPdfRenderer;

public final class PdfIndexWriter implements Closeable {
    public static final Pattern PAGES_PATTERN;
    public static final Pattern ROOT_PATTERN;
    /**
     * Reused by every raw stream copy, 32 KiB at a time, with cancellation checked before each
     * block.
     */
    public final byte[] buffer = new byte[32768];
    public final BooleanSupplier canceled;
    /**
     * Added to every source object number. Because it starts at 2, the first file's objects become
     * 3 and up, so copies never use 1 or 2; after each file it grows by that file's object count
     * minus one.
     */
    public int nextObjectNumber = 2;
    public final BufferedPdfOutput output;
    public final File tempFile;
    /**
     * Receives one 8-byte long per copied object: its output position, negated for a former /Pages
     * object.
     */
    public final RandomAccessFile tempFileOutput;
    /**
     * Running total of the i arguments to rebuildXref. Math.addExact throws on int overflow.
     */
    public int writtenLength;

    public PdfIndexWriter(OutputStream outputStream, File file, BooleanSupplier booleanSupplier) throws IOException {
        this.canceled = booleanSupplier;
        // Created in the given directory. If opening it fails, it is deleted before the exception
        // is rethrown, so no empty temp file remains.
        this.tempFile = File.createTempFile("txt-pdf-index-", ".tmp", file);
        try {
            this.tempFileOutput = new RandomAccessFile(this.tempFile, "rw");
        } catch (IOException e) {
            this.tempFile.delete();
            throw e;
        }
        this.output = new BufferedPdfOutput(new BufferedOutputStream(outputStream, 32768));
        try {
            // The header line is followed by a comment of bytes above 127. If writing fails,
            // close() disposes of the temp file before the exception is rethrown.
            writeString("%PDF-1.7\n%\u00e2\u00e3\u00cf\u00d3\n");
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * A character ends a token if it is whitespace or a control character (anything up to space)
     * or one of the PDF delimiter characters.
     */
    public static boolean isDelimiter(char c) {
        return c <= ' ' || "()<>[]{}/%".indexOf(c) >= 0;
    }

    public static IOException offsetOverflow() {
        return new IOException("PDF too large for a cross-reference table");
    }

    public static IOException malformedError() {
        return new IOException("Unsupported generated PDF structure");
    }

    /**
     * ISO-8859-1 maps every byte to exactly one char, so string indices equal byte offsets from
     * offset; copyObject relies on this when it seeks to start plus an index. readFully throws
     * EOFException if fewer than length bytes remain.
     */
    public static String readRange(RandomAccessFile randomAccessFile, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        randomAccessFile.seek(offset);
        randomAccessFile.readFully(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public final void writeString(String text) throws IOException {
        this.output.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    public final void close() throws IOException {
        File file = this.tempFile;
        try {
            this.tempFileOutput.close();
        } finally {
            file.delete();
        }
    }

    /**
     * Copies the bytes from start to end, one object's body after its header line, to the output.
     * Every N 0 R reference becomes numberOffset+N, and when insertParent is set, /Parent 2 0 R
     * goes after the first <<. The object is scanned in a chunk that doubles from 4 KiB up to 2
     * MiB. Output is written only once the chunk holds the whole object or reaches a stream
     * keyword; after a stream keyword the rest is copied as raw bytes. Requires end > start.
     */
    public final void copyObject(RandomAccessFile file, long start, long end, int numberOffset, int objectCount, boolean insertParent) throws IOException {
        long remaining = end - start;
        // Example: a 10,000-byte object is scanned as 4096 bytes, then 8192, then all 10,000, at
        // which point complete is true.
        int chunkSize = (int) Math.min(4096L, remaining);
        while (true) {
            String text = readRange(file, start, chunkSize);
            // Set when the chunk reaches the end of the object
            boolean complete = chunkSize + start == end;
            StringBuilder builder = new StringBuilder(chunkSize);
            int length = text.length();
            // Reset, along with the builder, on every rescan, so partial output from a chunk that
            // was too short is thrown away.
            boolean needParent = insertParent;
            int pos = 0;
            int copied = 0;
            scan: while (true) {
                if (pos < length) {
                    int next = pos + 1;
                    char ch = text.charAt(pos);
                    if (ch == '%') {
                        // Comments are skipped to the line end so digits inside them are never
                        // renumbered. They are still copied, because everything between copied and
                        // pos is appended unchanged.
                        for (; next < length && text.charAt(next) != '\r' && text.charAt(next) != '\n'; next++) {}
                        pos = next;
                        continue;
                    }
                    if (ch == '(') {
                        // Literal strings are skipped while tracking nesting depth and backslash
                        // escapes, so parentheses and digits inside them are left alone. An
                        // unbalanced string is an error only when the chunk holds the whole
                        // object; otherwise a larger chunk is tried.
                        int depth = 1;
                        while (next < length && depth > 0) {
                            int after = next + 1;
                            char inner = text.charAt(next);
                            if (inner == '\\') {
                                if (after < length) {
                                    next += 2;
                                    continue;
                                }
                            } else if (inner == '(') {
                                depth++;
                            } else if (inner == ')') {
                                depth--;
                            }
                            next = after;
                        }
                        if (complete && depth != 0) {
                            throw malformedError();
                        }
                        pos = next;
                        continue;
                    }
                    if (ch == '<') {
                        // A << opens a dictionary, and the parent entry goes right after the first
                        // one. For example, << /Type /Pages becomes << /Parent 2 0 R  /Type
                        // /Pages.
                        if (next < length && text.charAt(next) == '<') {
                            pos += 2;
                            if (needParent) {
                                builder.append(text, copied, pos);
                                builder.append(" /Parent 2 0 R ");
                                copied = pos;
                                needParent = false;
                            }
                            continue;
                        }
                        // Otherwise this is a hex string, skipped through its closing > or to the
                        // chunk end if there is none.
                        for (; next < length; next = pos) {
                            pos = next + 1;
                            if (text.charAt(next) == '>') {
                                continue scan;
                            }
                        }
                        pos = next;
                        continue;
                    }
                    if (ch == '/') {
                        // Names are skipped whole, so the digits in a name like /F1 are never read
                        // as a number.
                        for (; next < length && !isDelimiter(text.charAt(next)); next++) {}
                        pos = next;
                        continue;
                    }
                    if (isDelimiter(ch)) {
                        pos = next;
                        continue;
                    }
                    for (; next < length && !isDelimiter(text.charAt(next)); next++) {}
                    // A six-character token spelled stream and followed by whitespace inside the
                    // chunk starts stream data. Requiring a following character stops a keyword
                    // cut off at the chunk end from matching; that case leads to a rescan instead.
                    if (next - pos != 6 || !text.startsWith("stream", pos) || next >= length || text.charAt(next) > ' ') {
                        if (ch >= '0' && ch <= '9') {
                            // Renumber indirect references of the form "N 0 R"
                            int generationStart;
                            // A reference is digits, whitespace, a lone 0, whitespace, then R
                            // followed by a delimiter or the chunk end. With numberOffset 2, 12 0
                            // R is written as 14 0 R, while 12 0 obj, 12 1 R and 12 00 R stay
                            // unchanged.
                            for (generationStart = next; generationStart < text.length() && text.charAt(generationStart) <= ' '; generationStart++) {}
                            if (generationStart != next) {
                                int afterGeneration = generationStart + 1;
                                if (afterGeneration < length && text.charAt(generationStart) == '0') {
                                    int marker;
                                    for (marker = afterGeneration; marker < text.length() && text.charAt(marker) <= ' '; marker++) {}
                                    if (marker != afterGeneration && marker < length && text.charAt(marker) == 'R') {
                                        marker++;
                                        if (marker >= text.length() || isDelimiter(text.charAt(marker))) {
                                            int number;
                                            try {
                                                number = Integer.parseInt(text.substring(pos, next));
                                            } catch (NumberFormatException e) {
                                                throw malformedError();
                                            }
                                            // The number must name an object of this file, 1 to
                                            // objectCount-1, or the whole copy is rejected.
                                            if (number <= 0 || number >= objectCount) {
                                                throw malformedError();
                                            }
                                            builder.append(text, copied, pos);
                                            builder.append(numberOffset + number);
                                            // Only the digits are replaced. copied restarts after
                                            // them, so the original whitespace, 0 and R are kept,
                                            // and scanning resumes after R.
                                            pos = marker;
                                            copied = next;
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        pos = next;
                        continue;
                    }
                    // Stream data follows and is copied unchanged
                    if (needParent) {
                        throw malformedError();
                    }
                    // Text before the stream keyword is flushed here. The keyword and everything
                    // after it are copied raw from the file below.
                    builder.append(text, copied, pos);
                } else {
                    // At the chunk end, a complete object's remaining text is appended. In every
                    // case pos becomes -1, which asks for a rescan if the object is incomplete.
                    if (complete) {
                        if (needParent) {
                            throw malformedError();
                        }
                        builder.append(text, copied, length);
                    }
                    pos = -1;
                }
                if (pos < 0 && !complete) {
                    // No scan chunk ever exceeds 2 MiB, so an object that size with no stream
                    // keyword in it is rejected.
                    if (chunkSize == 2097152) {
                        throw malformedError();
                    }
                    // Doubles the chunk but never past the bytes left in the object, so a later
                    // pass can reach complete.
                    chunkSize = (int) Math.min(remaining, Math.min(2097152, chunkSize << 1));
                    break;
                }
                writeString(builder.toString());
                if (pos >= 0) {
                    // pos is a string index and, under ISO-8859-1, also a byte count, so the raw
                    // copy resumes at start plus pos. remaining first drops by pos, then by each
                    // block copied.
                    long skipped = pos;
                    file.seek(start + skipped);
                    while (true) {
                        remaining -= skipped;
                        if (remaining <= 0L) {
                            return;
                        }
                        TextPdfRenderer.checkCancelled(this.canceled);
                        byte[] buffer = this.buffer;
                        int count = (int) Math.min(buffer.length, remaining);
                        file.readFully(buffer, 0, count);
                        this.output.write(buffer, 0, count);
                        skipped = count;
                    }
                }
                return;
            }
        }
    }

    /**
     * Appends every object of one finished PDF to the output. It reads the last startxref offset,
     * a single xref subsection that starts at 0 and lists in-use generation-0 entries, the
     * trailer's /Root, and the /Pages reference inside the root object. Each object runs from its
     * offset to the next larger offset, and the xref offset bounds the last one. Any deviation
     * throws the unsupported-structure IOException, and i is added to writtenLength only after a
     * full copy.
     */
    public final void rebuildXref(File file, int i) throws IOException {
        BooleanSupplier booleanSupplier = this.canceled;
        TextPdfRenderer.checkCancelled(booleanSupplier);
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            long length = randomAccessFile.length();
            // Only the last 4 KiB is searched, so startxref, its number and %%EOF must sit at the
            // end of the file, with nothing but whitespace after %%EOF.
            int tailLength = (int) Math.min(4096L, length);
            String tail = readRange(randomAccessFile, length - tailLength, tailLength);
            Matcher matcher = Pattern.compile("startxref\\s+(\\d+)\\s+%%EOF\\s*$").matcher(tail);
            if (!matcher.find()) {
                throw malformedError();
            }
            long xrefOffset;
            try {
                xrefOffset = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException e) {
                throw malformedError();
            }
            if (xrefOffset <= 0L || xrefOffset >= length) {
                throw malformedError();
            }
            randomAccessFile.seek(xrefOffset);
            if (!"xref".equals(randomAccessFile.readLine())) {
                throw malformedError();
            }
            String readLine = randomAccessFile.readLine();
            // Exactly one subsection is read. It must start at object 0, and its count has 1 to 5
            // digits.
            if (readLine == null || !readLine.matches("0\\s+[0-9]{1,5}\\s*")) {
                throw malformedError();
            }
            int objectCount = Integer.parseInt(readLine.trim().split("\\s+")[1]);
            // At least three entries: object 0, a root and a pages object. The overflow check
            // keeps nextObjectNumber plus the count within int range.
            if (objectCount < 3 || objectCount > 65536 || this.nextObjectNumber > Integer.MAX_VALUE - objectCount) {
                throw malformedError();
            }
            // The extra slot holds the xref offset as the end of the last object.
            long[] offsets = new long[objectCount + 1];
            for (int index = 0; index < objectCount; index++) {
                String entry = randomAccessFile.readLine();
                if (entry == null || entry.length() < 18) {
                    throw malformedError();
                }
                // Entry 0 is skipped when marked free (f at column 17), which leaves its offset at
                // 0. Every other entry needs a 10-digit offset followed by generation 00000 and n,
                // as in 0000000015 00000 n.
                if (index != 0 || entry.charAt(17) != 'f') {
                    if (!entry.startsWith(" 00000 n", 10)) {
                        throw malformedError();
                    }
                    long offset;
                    try {
                        offset = Long.parseLong(entry.substring(0, 10));
                        offsets[index] = offset;
                    } catch (NumberFormatException e) {
                        throw malformedError();
                    }
                    // Every offset must lie before the xref table.
                    if (offset <= 0L || offset >= xrefOffset) {
                        throw malformedError();
                    }
                }
            }
            offsets[objectCount] = xrefOffset;
            long filePointer = randomAccessFile.getFilePointer();
            long trailerLength = length - filePointer;
            // The trailer, from the end of the table to the end of the file, is read whole but may
            // not exceed 64 KiB.
            if (trailerLength > 65536L) {
                throw malformedError();
            }
            Matcher rootMatcher = ROOT_PATTERN.matcher(readRange(randomAccessFile, filePointer, (int) trailerLength));
            if (!rootMatcher.find()) {
                throw malformedError();
            }
            int rootObject;
            try {
                rootObject = Integer.parseInt(rootMatcher.group(1));
            } catch (NumberFormatException e) {
                throw malformedError();
            }
            if (rootObject <= 0 || rootObject >= objectCount) {
                throw malformedError();
            }
            // Sorted copy used to find where each object ends, which is the next larger offset.
            // Example: offsets 15, 80 and 200 with the xref at 300 give the object at 80 the range
            // 80 to 200.
            long[] sortedOffsets = offsets.clone();
            Arrays.sort(sortedOffsets);
            long rootOffset = offsets[rootObject];
            int rootPosition = Arrays.binarySearch(sortedOffsets, rootOffset);
            // An object whose next sorted offset is not larger cannot be bounded. It falls through
            // to the error at the end.
            if (rootPosition >= 0) {
                int nextPosition = rootPosition + 1;
                if (nextPosition < sortedOffsets.length) {
                    long rootEnd = sortedOffsets[nextPosition];
                    if (rootEnd > rootOffset) {
                        // /Pages is searched for only in the first 64 KiB of the root object.
                        Matcher pagesMatcher = PAGES_PATTERN.matcher(readRange(randomAccessFile, rootOffset, (int) Math.min(65536L, rootEnd - offsets[rootObject])));
                        if (!pagesMatcher.find()) {
                            throw malformedError();
                        }
                        int pagesObject;
                        try {
                            pagesObject = Integer.parseInt(pagesMatcher.group(1));
                        } catch (NumberFormatException e) {
                            throw malformedError();
                        }
                        if (pagesObject <= 0 || pagesObject >= objectCount) {
                            throw malformedError();
                        }
                        // Example: with nextObjectNumber 2 and objectCount 5, objects 1 to 4 are
                        // written as 3 to 6, and the counter then becomes 6.
                        int base = this.nextObjectNumber;
                        int objectNumber = 1;
                        while (objectNumber < objectCount) {
                            TextPdfRenderer.checkCancelled(booleanSupplier);
                            randomAccessFile.seek(offsets[objectNumber]);
                            String header = randomAccessFile.readLine();
                            // The header line must read exactly N 0 obj after trimming. The copied
                            // body starts on the next line.
                            if (header == null || !(objectNumber + " 0 obj").equals(header.trim())) {
                                throw malformedError();
                            }
                            long contentStart = randomAccessFile.getFilePointer();
                            long objectOffset = offsets[objectNumber];
                            int position = Arrays.binarySearch(sortedOffsets, objectOffset);
                            if (position >= 0) {
                                position++;
                                if (position < sortedOffsets.length) {
                                    long objectEnd = sortedOffsets[position];
                                    if (objectEnd > objectOffset) {
                                        // An empty body, where the header line already reaches the
                                        // next object, is rejected; this also gives copyObject its
                                        // end > start precondition.
                                        if (contentStart >= objectEnd) {
                                            throw malformedError();
                                        }
                                        RandomAccessFile tempFileOutput = this.tempFileOutput;
                                        BufferedPdfOutput output = this.output;
                                        // A negated offset marks the former /Pages object
                                        tempFileOutput.writeLong(objectNumber == pagesObject ? -output.position : output.position);
                                        // The offset above is taken before this header is written,
                                        // so it points at the renumbered N 0 obj line.
                                        writeString(base + objectNumber + " 0 obj\n");
                                        copyObject(randomAccessFile, contentStart, objectEnd, base, objectCount, objectNumber == pagesObject);
                                        writeString("\n");
                                        objectNumber++;
                                        continue;
                                    }
                                }
                            }
                            throw malformedError();
                        }
                        // Advances by objectCount-1, the number of objects copied, so the next
                        // file's object 1 takes the number after this file's last.
                        this.nextObjectNumber = objectCount - 1 + this.nextObjectNumber;
                        this.writtenLength = Math.addExact(this.writtenLength, i);
                        return;
                    }
                }
            }
            throw malformedError();
        }
    }

    static {
        // Each pattern takes the first N 0 R after its key, and \b keeps R from matching at the
        // start of a longer word.
        ROOT_PATTERN = Pattern.compile("/Root\\s+(\\d+)\\s+0\\s+R\\b");
        PAGES_PATTERN = Pattern.compile("/Pages\\s+(\\d+)\\s+0\\s+R\\b");
    }
}
