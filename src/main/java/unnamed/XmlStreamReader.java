/*
 * Wraps the byte stream in a UTF-8 reader that counts decoded characters and runs cancelCheck
 * before each read. It then parses that reader with a SAX parser that is not namespace aware,
 * driving the given handler. Parser configuration and SAX errors come back as IOException carrying
 * the SAX message. The size-limit IOException thrown by the reader leaves parse as an IOException
 * too.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import fr.arnaudguyon.xmltojsonlib.ConversionLimits;

// Feeds an XML stream to a SAX handler, at most maxInputChars characters, running cancelCheck
// (which throws when the conversion is cancelled) on every read.
public final class XmlStreamReader {
    public final InputStream input;
    public final ConversionLimits limits = ConversionLimits.DEFAULT;
    public Runnable cancelCheck;

    public XmlStreamReader(InputStream input) {
        this.input = input;
    }

    public void parse(DefaultHandler handler) throws IOException {
        Reader limited = new Reader() {
            // Bytes are always decoded as UTF-8, because the parser gets a character stream and so
            // ignores any encoding named in the XML declaration.
            final Reader in = new InputStreamReader(input, StandardCharsets.UTF_8);
            long count;

            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                if (cancelCheck != null) cancelCheck.run();
                int read = in.read(buffer, offset, length);
                // count runs across all reads, and the read that crosses the limit throws. With a
                // limit of 100, reads of 90 and then 20 characters throw on the second read, at
                // 110.
                if (read > 0 && (count += read) > limits.maxInputChars) throw new IOException("XML input too large");
                return read;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace awareness the parser reports prefixed qNames, and localName is
            // usually empty.
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(new InputSource(limited), handler);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid XML: " + e.getMessage(), e);
        }
    }
}
