// An e-book resource whose bytes live in a file extracted from the book's archive.
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;

import nl.siegmann.epublib.domain.MediaType;

public class FileEpubResource extends EpubResource {
    private static final long serialVersionUID = 1L;
    public final File file;

    public FileEpubResource(String id, File file, String href, MediaType mediaType, String inputEncoding) {
        // No bytes go to the superclass. getData and openReader read the file on each call
        // instead.
        super(id, null, href, mediaType, inputEncoding);
        this.file = file;
    }

    @Override
    public byte[] getData() throws IOException {
        // Reads the whole file into memory on every call; nothing is cached.
        return Files.readAllBytes(file.toPath());
    }

    @Override
    public Reader openReader() throws IOException {
        // A resource with no declared encoding is decoded as UTF-8. The caller must close the
        // returned reader.
        return new InputStreamReader(new FileInputStream(file), inputEncoding != null ? inputEncoding : "UTF-8");
    }
}
