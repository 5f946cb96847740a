// One resource of an e-book (chapter, image, style): its id, title, href, media type and bytes.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

import nl.siegmann.epublib.domain.MediaType;

public class EpubResource implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String href;
    public MediaType mediaType;
    public String inputEncoding;
    public byte[] data;

    public EpubResource(String id, byte[] data, String href, MediaType mediaType, String inputEncoding) {
        this.id = id;
        this.data = data;
        this.href = href;
        this.mediaType = mediaType;
        this.inputEncoding = inputEncoding;
    }

    public byte[] getData() throws IOException {
        return data;
    }

    /** The text of the resource in its declared encoding (UTF-8 when none is given). */
    public Reader openReader() throws IOException {
        return new InputStreamReader(new ByteArrayInputStream(getData()),
                inputEncoding != null ? inputEncoding : "UTF-8");
    }
}
