// The engine's compound file read whole from a stream; hands the OLE2 parsing on to POI's POIFSFileSystem.
package net.telrario.office.fc.fs.filesystem;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public final class CFBFileSystem {
    private final POIFSFileSystem fileSystem;

    public CFBFileSystem(InputStream stream) throws IOException {
        fileSystem = new POIFSFileSystem(stream);
    }

    /** The bytes of the root-level stream with this name, or null when there is none. */
    public byte[] getPropertyRawData(String name) throws IOException {
        DirectoryNode root = fileSystem.getRoot();
        if (!root.hasEntry(name)) return null;
        Entry entry = root.getEntry(name);
        if (!(entry instanceof DocumentEntry)) return null;
        byte[] data = new byte[((DocumentEntry) entry).getSize()];
        try (DocumentInputStream in = root.createDocumentInputStream(entry)) {
            in.readFully(data);
        }
        return data;
    }

    public void dispose() {
        try {
            fileSystem.close();
        } catch (IOException ignored) {
        }
    }
}
