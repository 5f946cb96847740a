/*
 * Entity resolver for XML parsing, with a mode byte chosen at construction. Modes 0 and 7, and any
 * unlisted mode, resolve each entity to empty input. Modes 1 to 6 and 8 refuse any entity with an
 * error naming the document kind.
 */
package unnamed;

import java.io.StringReader;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.telrario.officereader.services.officeedit.ExcelEditorCodec;
import net.telrario.officereader.services.officeedit.OfficeEditorPackageGate;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SafeEntityResolver implements EntityResolver {

    public final byte mode;

    public SafeEntityResolver(byte mode) {
        this.mode = mode;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        switch (mode) {
            case 0:
                // An empty reader gives the entity no content, so the parser reads this input
                // instead of the referenced system id.
                return new InputSource(new StringReader(""));
            case 1:
                Pattern spreadsheetPattern = ExcelEditorCodec.SIMPLE_DECIMAL_PATTERN;
                // Throwing aborts the parse, so a spreadsheet that declares any external entity is
                // rejected rather than edited.
                throw new SAXException("Spreadsheet document is not safely editable");
            case 2:
                Pattern numberPattern = ExcelEditorCodec.SIMPLE_DECIMAL_PATTERN;
                throw new SAXException("Spreadsheet document is not safely editable");
            case 3:
                Map packageTypes = OfficeEditorPackageGate.mainContentTypes;
                throw new SAXException("Office package is not safely editable");
            case 4:
                Map contentTypes = OfficeEditorPackageGate.mainContentTypes;
                throw new SAXException("Office package is not safely editable");
            case 5:
                throw new SAXException("Presentation is not safely editable");
            case 6:
                throw new SAXException("Presentation is not safely editable");
            case 7:
                // Mode 7 resolves as the SAX helper's ignoring resolver does: to empty input.
                return new InputSource(new StringReader(""));
            case 8:
                throw new SAXException("Word document is not safely editable");
            default:
                // Unlisted modes fall back to empty input, as in modes 0 and 7.
                return new InputSource(new StringReader(""));
        }
    }
}
