package com.ralderen.mobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** PalmDOC text records are decoded (literals, runs, space pairs, back references); broken or locked books are refused. */
public class LibMobiTest {
    /** A PalmDOC database with record 0 (compression, one text record, encryption) and the text record. */
    private static byte[] book(String type, int compression, int encryption, byte[] text) throws IOException {
        return book(type, compression, encryption, new byte[0], text);
    }

    /** The same, with record 0 going on into the given MOBI header. */
    private static byte[] book(String type, int compression, int encryption, byte[] mobi, byte[] text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(java.util.Arrays.copyOf("Test_Book".getBytes(StandardCharsets.US_ASCII), 32));
        out.write(new byte[28]);
        out.writeBytes(type);
        out.write(new byte[8]);
        out.writeShort(2);
        int first = 78 + 16 + 2;
        out.writeInt(first);
        out.writeInt(0);
        out.writeInt(first + 16 + mobi.length);
        out.writeInt(1);
        out.writeShort(0);
        out.writeShort(compression);
        out.writeShort(0);
        out.writeInt(100);
        out.writeShort(1);
        out.writeShort(4096);
        out.writeShort(encryption);
        out.writeShort(0);
        out.write(mobi);
        out.write(text);
        return bytes.toByteArray();
    }

    @Test
    public void palmDocTextIsDecoded() throws Exception {
        // run of 2 literals "ab", back reference 2 back and 4 long ("abab"), space + 'x', literal '!'
        byte[] packed = {2, 'a', 'b', (byte) 0x80, 0x11, (byte) ('x' | 0x80), '!'};
        assertEquals("Test Book", LibMobi.readBook(book("TEXtREAd", 2, 0, packed)).title);
        assertEquals("ababab x!", LibMobi.readBook(book("TEXtREAd", 2, 0, packed)).html);
        assertEquals("plain", LibMobi.readBook(book("BOOKMOBI", 1, 0, "plain".getBytes(StandardCharsets.US_ASCII))).html);
    }

    @Test
    public void brokenOrLockedBooksAreRefused() throws Exception {
        byte[] text = "text".getBytes(StandardCharsets.US_ASCII);
        for (byte[] bad : new byte[][] {book("PDF_DOCU", 1, 0, text), book("BOOKMOBI", 1, 2, text), book("BOOKMOBI", 17480, 0, text),
                book("BOOKMOBI", 2, 0, new byte[] {'a', (byte) 0x80, 0x11}), book("BOOKMOBI", 2, 0, new byte[] {5, 'a'})}) {
            assertThrows(IOException.class, () -> LibMobi.readBook(bad));
        }
    }

    @Test
    public void mobiHeaderLongerThanItsRecordIsRefused() throws Exception {
        // Record 0 is 32 bytes, but its MOBI header declares 0xE8 bytes.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.writeBytes("MOBI");
        out.writeInt(0xE8);
        out.writeInt(2);
        out.writeInt(1252);
        assertThrows(IOException.class, () -> LibMobi.readBook(book("BOOKMOBI", 1, 0, header.toByteArray(),
                "text".getBytes(StandardCharsets.US_ASCII))));
    }
}
