/*
 * Reads a text file line by line in the requested charset, falling back to the platform default
 * when the encoding is null or not supported. Each line becomes one unstyled black paragraph, with
 * an abort check before each line.
 */
package net.telrario.office.fc.doc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import net.telrario.office.simpletext.model.ParagraphElement;
import net.telrario.office.system.Controllable;
import net.telrario.office.wp.model.WPDocument;

/** Reads a plain text file, one paragraph a line, in the given encoding. */
public class TXTReader extends WordReaderBase {
    private final String encoding;

    public TXTReader(Controllable control, String filePath, String encoding) {
        super(control, filePath);
        this.encoding = encoding;
    }

    @Override
    void read(WPDocument document) throws Exception {
        Charset charset = encoding == null || !Charset.isSupported(encoding) ? Charset.defaultCharset() : Charset.forName(encoding);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                checkAbort();
                ParagraphElement para = new ParagraphElement();
                // `readLine` strips the line terminators. An empty line still gives an empty
                // paragraph. Every U+FEFF is removed wherever it appears in the line, not only at
                // the start of the file.
                if (!line.isEmpty()) para.appendLeaf(run(line.replace("\uFEFF", ""), false, false, false, 0, 0xFF000000));
                document.appendParagraph(para);
            }
        }
    }
}
