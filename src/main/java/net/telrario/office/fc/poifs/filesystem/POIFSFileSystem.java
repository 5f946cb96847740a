package net.telrario.office.fc.poifs.filesystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.apache.poi.poifs.filesystem.DirectoryNode;

import unnamed.CompoundFileSanitizer;
import unnamed.JsonReader;

/**
 * The spreadsheet viewer's own reading of a compound file: POI gives the directory, while a small root stream
 * that was written into regular sectors instead of the mini stream is read from those sectors.
 */
public final class POIFSFileSystem {
    private final byte[] file;
    private final org.apache.poi.poifs.filesystem.POIFSFileSystem directory;

    private POIFSFileSystem(byte[] file) throws IOException {
        this.file = file;
        this.directory = new org.apache.poi.poifs.filesystem.POIFSFileSystem(new ByteArrayInputStream(file));
    }

    public static POIFSFileSystem openXlsViewer(File file) throws IOException {
        return new POIFSFileSystem(Files.readAllBytes(file.toPath()));
    }

    public DirectoryNode getRoot() {
        return directory.getRoot();
    }

    /** True when the root stream is under the mini stream cutoff yet held in a whole chain of regular sectors. */
    public boolean usesNonStandardRootStorage(String name) {
        try {
            return regularChain(name) != null;
        } catch (IOException e) {
            return false;
        }
    }

    public DocumentInputStream createDocumentInputStream(String name) throws IOException {
        byte[] data = regularChain(name);
        if (data == null) throw new IOException("Stream " + name + " is not held in regular sectors");
        return new DocumentInputStream(data);
    }

    private byte[] regularChain(String name) throws IOException {
        JsonReader header = CompoundFileSanitizer.parseHeader(file);
        LinkedHashMap<String, Integer> entries = CompoundFileSanitizer.readDirectoryEntries(file, header);
        Integer entry = entries.get("/" + name);
        if (entry == null || file[entry + 66] != 2) return null;
        long size = CompoundFileSanitizer.readUInt32(entry + 120, file);
        if (size <= 0 || size >= 4096) return null;
        int sectorSize = header.position;
        int[] chain = CompoundFileSanitizer.readSectorChain(file, CompoundFileSanitizer.readUInt32(entry + 116, file),
                (int) ((size + sectorSize - 1) / sectorSize), (int[]) header.payload, sectorSize,
                new boolean[((boolean[]) header.source).length]);
        byte[] data = new byte[(int) size];
        for (int i = 0, copied = 0; i < chain.length; i++, copied += sectorSize) {
            System.arraycopy(file, (chain[i] + 1) * sectorSize, data, copied, Math.min(sectorSize, data.length - copied));
        }
        return data;
    }

    public void close() throws IOException {
        directory.close();
    }
}
