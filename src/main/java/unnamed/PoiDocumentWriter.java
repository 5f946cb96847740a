// Writes an opened POI document (kind 7 slide show, 8 workbook, 9 Word document) to a temp file stream.
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.POIDocument;

public final class PoiDocumentWriter implements TempFileWriter.Content {
    public final byte kind;
    private final POIDocument document;

    public PoiDocumentWriter(byte kind, POIDocument document) {
        this.kind = kind;
        this.document = document;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        document.write(out);
    }
}
