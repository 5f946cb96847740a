package unnamed;

import net.telrario.officereader.utils.XmlDisplayFormatter;

/**
 * Prepares XML-family sources (xml, xsl, rss, kml, ...) for the code viewer: a document written on
 * one line is shown indented, anything else is kept as it is.
 */
public final class MarkupHighlightHandler {
    public String prepare(String text) {
        // The formatter returns the text unchanged when it is multi-line or not balanced XML.
        String formatted = XmlDisplayFormatter.formatCompactXml(text);
        return formatted != null ? formatted : text;
    }
}
