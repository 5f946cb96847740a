package net.telrario.officereader.services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte-level checks of the HWP editor: a document is a compound file (HWP 5) or a ZIP package
 * (HWPX), and reads and exports stay within their byte budget.
 */
public final class HwpEditorDocumentStore {
    private static final byte[] CFB = {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1};
    private static final byte[] ZIP = {'P', 'K', 3, 4};

    private HwpEditorDocumentStore() {
    }

    /** Refuses an export that is empty, over budget or not an HWP/HWPX document. */
    public static void validateExport(byte[] bytes, long maxBytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            throw new IOException("Empty HWP export");
        }
        if (bytes.length > maxBytes) {
            throw new IOException("HWP export exceeds " + maxBytes + " bytes");
        }
        if (!startsWith(bytes, bytes.length, CFB) && !startsWith(bytes, bytes.length, ZIP)) {
            throw new IOException("Not an HWP document");
        }
    }

    /** Whether the file is a readable HWP or HWPX document, judged by its first bytes. */
    public static boolean canOpen(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return false;
        }
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            int read;
            while (n < head.length && (read = in.read(head, n, head.length - n)) > 0) {
                n += read;
            }
            return startsWith(head, n, CFB) || startsWith(head, n, ZIP);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /** Reads the whole stream, failing once it passes maxBytes. */
    public static byte[] readBounded(InputStream in, long maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            if (total > maxBytes) {
                throw new IOException("HWP document exceeds " + maxBytes + " bytes");
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a source document within the byte budget (the cache folder is not needed for a plain file). */
    public static byte[] read(File cacheDir, File source, long maxBytes) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            return readBounded(in, maxBytes);
        }
    }

    private static boolean startsWith(byte[] data, int length, byte[] prefix) {
        if (length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
