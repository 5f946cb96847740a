/*
 * convertToEpub reads the whole file and passes the bytes to readBook, which walks the record
 * table and record 0 to build a Book. writeEpub then turns that Book into a zip, written to a
 * ".part" file and moved into place. The helpers u16/u32 read big-endian numbers, trailingSize
 * strips per-record trailers, palmDocDecode expands compressed text, and imageExtension finds
 * image records by their leading bytes. readBook fills images and imageNames in step, and
 * writeEpub relies on both lists sharing the same index.
 */
package com.ralderen.mobi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Converts a MOBI / PalmDOC e-book (uncompressed or PalmDOC-compressed, not DRM-protected) into an
// EPUB: the book's HTML split into chapters at its page breaks, plus its images.
public final class LibMobi {
    /**
     * This is 64 << 20 = 67,108,864 bytes (64 MiB), checked against the file length before the
     * whole file is read into memory.
     */
    private static final int MAX_BOOK_BYTES = 64 << 20;

    /**
     * Writes {@code outPrefix + inPath.hashCode() + ".epub"}; failures are thrown unchecked
     * (UncheckedIOException for unreadable or unsupported books).
     */
    public static void convertToEpub(String inPath, String outPrefix) {
        try {
            File in = new File(inPath);
            if (in.length() > MAX_BOOK_BYTES) throw new IOException("Book too large");
            // The same path always gives the same output name, so converting a book again replaces
            // its earlier EPUB.
            writeEpub(readBook(Files.readAllBytes(in.toPath())), new File(outPrefix + inPath.hashCode() + ".epub"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * images and imageNames are parallel lists with one slot per record from firstImage on; both
     * hold null where the record is not a recognised image.
     */
    static final class Book {
        String title;
        String html;
        final List<byte[]> images = new ArrayList<>();
        final List<String> imageNames = new ArrayList<>();
    }

    /**
     * This is big-endian and unsigned; for example, bytes 0x01 0x02 give 258.
     */
    static int u16(byte[] b, int p) {
        return ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF);
    }

    /**
     * The result is a long, so values of 2^31 and above stay positive.
     */
    static long u32(byte[] b, int p) {
        return ((long) u16(b, p) << 16) | u16(b, p + 2);
    }

    static Book readBook(byte[] data) throws IOException {
        // 86 is the smallest size that holds the 78 bytes before the record table plus one 8-byte
        // entry. The type sits at bytes 60..67 and the record count at 76.
        if (data.length < 86) throw new IOException("Not a MOBI file");
        String type = new String(data, 60, 8, StandardCharsets.US_ASCII);
        if (!type.equals("BOOKMOBI") && !type.equals("TEXtREAd")) throw new IOException("Not a MOBI file");
        int count = u16(data, 76);
        // At least two records are needed: record 0 with the headers and one text record.
        if (count < 2 || 78 + 8 * count > data.length) throw new IOException("Broken record table");
        // The extra last slot is set to data.length, so record i always spans offsets[i] to
        // offsets[i+1].
        int[] offsets = new int[count + 1];
        for (int i = 0; i < count; i++) {
            offsets[i] = (int) u32(data, 78 + 8 * i);
            // Offsets must lie inside the data and never decrease, which keeps every record length
            // zero or more.
            if (offsets[i] >= data.length || (i > 0 && offsets[i] < offsets[i - 1])) throw new IOException("Broken record table");
        }
        offsets[count] = data.length;
        int r0 = offsets[0];
        // In record 0, compression is at +0 (1 means stored, 2 means PalmDOC), the text record
        // count is at +8, and encryption is at +12.
        int compression = u16(data, r0);
        int textRecords = u16(data, r0 + 8);
        if (u16(data, r0 + 12) != 0) throw new IOException("Encrypted book");
        if (compression != 1 && compression != 2) throw new IOException("Unsupported compression " + compression);
        Book book = new Book();
        // The title defaults to the 32-byte name at the start of the file, with NULs removed and
        // underscores turned into spaces.
        book.title = new String(data, 0, 32, StandardCharsets.ISO_8859_1).replace("\0", "").replace('_', ' ').trim();
        Charset charset = Charset.forName("windows-1252");
        int extraFlags = 0;
        int firstImage = -1;
        if (offsets[1] - r0 >= 32 && new String(data, r0 + 16, 4, StandardCharsets.US_ASCII).equals("MOBI")) {
            long headerLength = u32(data, r0 + 20);
            // headerEnd is the last byte that the reads below need. If the header length is 228
            // (0xE4) or more, extraFlags at +242..243 requires 244 bytes. If it is 96 (0x60) or
            // more, firstImage at +108..111 requires 112 bytes. Otherwise, the name length at
            // +88..91 requires 92 bytes.
            int headerEnd = headerLength >= 0xE4 ? 244 : headerLength >= 0x60 ? 112 : 92;
            if (offsets[1] - r0 < headerEnd) throw new IOException("Broken MOBI header");
            // An encoding field of 65001 switches the text from windows-1252 to UTF-8.
            if (u32(data, r0 + 28) == 65001) charset = StandardCharsets.UTF_8;
            long nameOffset = u32(data, r0 + 84);
            long nameLength = u32(data, r0 + 88);
            // The full name is used only if it is non-empty and lies inside record 0; the long
            // arithmetic keeps the sum from overflowing.
            if (nameLength > 0 && r0 + nameOffset + nameLength <= offsets[1]) {
                book.title = new String(data, (int) (r0 + nameOffset), (int) nameLength, charset);
            }
            // firstImage stays -1 when the header is shorter, and the check below also ignores 0.
            if (headerLength >= 0x60) firstImage = (int) u32(data, r0 + 108);
            if (headerLength >= 0xE4) extraFlags = u16(data, r0 + 242);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Text records are 1..textRecords, capped below count so that offsets[i+1] always exists.
        for (int i = 1; i <= textRecords && i < count; i++) {
            int end = offsets[i + 1] - trailingSize(data, offsets[i], offsets[i + 1], extraFlags);
            if (compression == 1) text.write(data, offsets[i], Math.max(0, end - offsets[i]));
            else palmDocDecode(data, offsets[i], end, text);
        }
        // The text is decoded once, after all records are joined, so a multibyte character split
        // across two records still comes out whole.
        book.html = new String(text.toByteArray(), charset);
        if (firstImage > 0 && firstImage < count) {
            // Every record from firstImage to the end gets a slot, images or not, so a recindex
            // number maps directly to a list index.
            for (int i = firstImage; i < count; i++) {
                String ext = imageExtension(data, offsets[i], offsets[i + 1]);
                // Image records are numbered from 1 after firstImage; other records keep their slot.
                String name = ext == null ? null : String.format("images/img%05d.%s", i - firstImage + 1, ext);
                book.imageNames.add(name);
                book.images.add(ext == null ? null : java.util.Arrays.copyOfRange(data, offsets[i], offsets[i + 1]));
            }
        }
        return book;
    }

    /** Bytes appended to a text record by the trailing-entry flags (multibyte and index data). */
    static int trailingSize(byte[] data, int start, int end, int flags) {
        int size = 0;
        // Each set flag bit from 15 down to 1 is one trailing entry. Entries are read from the end
        // backwards, past the entries already counted in size.
        for (int bit = 15; bit > 0; bit--) {
            if ((flags & (1 << bit)) == 0) continue;
            // Each entry ends with its own length, a backward base-128 number.
            int value = 0;
            int shift = 0;
            // At most 4 bytes are read, last byte first, adding 7 bits per byte and stopping at a
            // byte with its high bit set. For example, a record ending 0x81 0x02 first reads 2,
            // then adds 1 << 7, giving 130.
            for (int p = end - size - 1, n = 0; p >= start && n < 4; p--, n++) {
                int b = data[p] & 0xFF;
                value |= (b & 0x7F) << shift;
                shift += 7;
                if ((b & 0x80) != 0) break;
            }
            size += value;
        }
        // Bit 0 marks a multibyte trailer whose size is the low two bits of the byte before it,
        // plus one; for example, 0x02 gives 3 bytes.
        if ((flags & 1) != 0 && end - size - 1 >= start) size += (data[end - size - 1] & 3) + 1;
        // The cap keeps end - size at or above start, so the text span is never negative.
        return Math.min(size, end - start);
    }

    static void palmDocDecode(byte[] in, int pos, int end, ByteArrayOutputStream out) throws IOException {
        // buf starts empty on each call, so back-references reach only the output of the current
        // record.
        byte[] buf = new byte[8192];
        int size = 0;
        while (pos < end) {
            // The largest single step writes 10 bytes (a back-reference of 7 + 3), so keeping 16
            // free bytes avoids overflow.
            if (buf.length - size < 16) buf = java.util.Arrays.copyOf(buf, buf.length * 2);
            int c = in[pos++] & 0xFF;
            // Codes 1..8 copy that many literal bytes, 0 and 9..0x7F stand for themselves,
            // 0xC0..0xFF give a space plus c ^ 0x80 (0xE1 gives " a"), and 0x80..0xBF start a
            // two-byte back-reference.
            if (c >= 1 && c <= 8) {
                if (pos + c > end) throw new IOException("Broken text record");
                if (buf.length - size < c) buf = java.util.Arrays.copyOf(buf, buf.length * 2);
                System.arraycopy(in, pos, buf, size, c);
                pos += c;
                size += c;
            } else if (c < 0x80) {
                buf[size++] = (byte) c;
            } else if (c >= 0xC0) {
                buf[size++] = ' ';
                buf[size++] = (byte) (c ^ 0x80);
            } else {
                if (pos >= end) throw new IOException("Broken text record");
                int pair = (c << 8) | (in[pos++] & 0xFF);
                // The pair holds an 11-bit distance and a 3-bit length minus 3. For example, 0x80
                // 0x29 gives distance 5 and length 4.
                int distance = (pair >> 3) & 0x7FF;
                int length = (pair & 7) + 3;
                // The distance must point into bytes already written for this record.
                if (distance < 1 || distance > size) throw new IOException("Broken text record");
                // Byte by byte, so a distance shorter than the length repeats fresh output.
                for (int k = 0; k < length; k++, size++) buf[size] = buf[size - distance];
            }
        }
        out.write(buf, 0, size);
    }

    /**
     * Records are recognised by their leading bytes: FF D8 for JPEG, 89 "PNG", "GIF" and "BM".
     * Anything shorter than 4 bytes gives null.
     */
    static String imageExtension(byte[] d, int start, int end) {
        if (end - start < 4) return null;
        if ((d[start] & 0xFF) == 0xFF && (d[start + 1] & 0xFF) == 0xD8) return "jpg";
        if ((d[start] & 0xFF) == 0x89 && d[start + 1] == 'P' && d[start + 2] == 'N' && d[start + 3] == 'G') return "png";
        if (d[start] == 'G' && d[start + 1] == 'I' && d[start + 2] == 'F') return "gif";
        if (d[start] == 'B' && d[start + 1] == 'M') return "bmp";
        return null;
    }

    static String escape(String s) {
        // The ampersand is replaced first, so the entities added afterwards are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void writeEpub(Book book, File out) throws IOException {
        String html = book.html;
        int bodyStart = html.toLowerCase().indexOf("<body");
        // If no '>' follows "<body", indexOf returns -1 and substring(0) keeps the whole text.
        if (bodyStart >= 0) html = html.substring(html.indexOf('>', bodyStart) + 1);
        int bodyEnd = html.toLowerCase().lastIndexOf("</body");
        if (bodyEnd >= 0) html = html.substring(0, bodyEnd);
        // <img recindex="00003"> points at the third image record.
        Matcher m = Pattern.compile("recindex=\"?(\\d+)\"?", Pattern.CASE_INSENSITIVE).matcher(html);
        StringBuffer linked = new StringBuffer();
        while (m.find()) {
            // recindex counts from 1 and imageNames from 0, so recindex="00003" gives index 2,
            // which is img00003. An unknown index removes the attribute.
            int index = Integer.parseInt(m.group(1)) - 1;
            String name = index >= 0 && index < book.imageNames.size() ? book.imageNames.get(index) : null;
            m.appendReplacement(linked, name == null ? "" : "src=\"" + name + "\"");
        }
        m.appendTail(linked);
        // The split happens at each <mbp:pagebreak> or <mbp:pagebreak/>, ignoring case.
        String[] chapters = linked.toString().split("(?i)<mbp:pagebreak\\s*/?>");
        String title = book.title == null || book.title.isEmpty() ? "Book" : book.title;

        // Writing to ".part" and moving it afterwards means out only ever holds a finished file.
        File tmp = new File(out.getPath() + ".part");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp))) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            // The mimetype entry is written first and uncompressed. A STORED entry needs its size
            // and CRC set before putNextEntry.
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            int chapterNo = 0;
            for (String chapter : chapters) {
                // Blank chapters are skipped without using a number, so the ch numbering stays
                // consecutive.
                if (chapter.trim().isEmpty()) continue;
                chapterNo++;
                String id = "ch" + chapterNo;
                put(zip, "OEBPS/" + id + ".html", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><title>"
                        + escape(title) + "</title></head><body>" + chapter + "</body></html>");
                manifest.append("<item id=\"").append(id).append("\" href=\"").append(id).append(".html\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(id).append("\"/>");
                nav.append("<navPoint id=\"n").append(chapterNo).append("\" playOrder=\"").append(chapterNo).append("\"><navLabel><text>")
                        .append(chapterNo).append("</text></navLabel><content src=\"").append(id).append(".html\"/></navPoint>");
            }
            // Image ids use the slot number i + 1, which keeps them unique even where null slots
            // leave gaps.
            for (int i = 0; i < book.images.size(); i++) {
                String name = book.imageNames.get(i);
                if (name == null) continue;
                zip.putNextEntry(new ZipEntry("OEBPS/" + name));
                zip.write(book.images.get(i));
                String ext = name.substring(name.lastIndexOf('.') + 1);
                manifest.append("<item id=\"img").append(i + 1).append("\" href=\"").append(name).append("\" media-type=\"image/")
                        .append(ext.equals("jpg") ? "jpeg" : ext).append("\"/>");
            }
            // A name-based UUID of the HTML gives the same identifier whenever the same text is
            // converted.
            String uid = "urn:uuid:" + UUID.nameUUIDFromBytes(book.html.getBytes(StandardCharsets.UTF_8));
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + escape(title) + "</dc:title><dc:identifier id=\"uid\">" + uid
                    + "</dc:identifier><dc:language>und</dc:language></metadata><manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\""
                    + uid + "\"/></head><docTitle><text>" + escape(title) + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        // REPLACE_EXISTING lets the move overwrite an earlier EPUB at the same path.
        Files.move(tmp.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        // putNextEntry closes the previous entry before starting this one.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
    }
}
