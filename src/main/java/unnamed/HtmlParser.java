/*
 * Turns HTML text or a stream into an HtmlDocument. The stream form picks jsoup's XML or HTML
 * parser, can record source positions, and passes a null charset for a missing or empty encoding;
 * with a visitor, it then walks the finished tree depth first and hands the visitor each node's
 * cached view, so the views match the document's other lookups.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

// Parses HTML into the app's HTML tree with jsoup; a visitor sees every node once parsed.
public final class HtmlParser {
    private HtmlParser() {
    }

    public static HtmlDocument parse(String html) {
        // A null string parses as empty input.
        return new HtmlDocument(Jsoup.parse(html == null ? "" : html));
    }

    public static HtmlDocument parse(InputStream input, String encoding, HtmlVisitor visitor,
            boolean trackPosition, boolean xml) throws IOException {
        Parser parser = xml ? Parser.xmlParser() : Parser.htmlParser();
        parser.setTrackPosition(trackPosition);
        HtmlDocument document = new HtmlDocument(Jsoup.parse(input,
                encoding == null || encoding.isEmpty() ? null : encoding, "", parser));
        if (visitor != null) {
            NodeTraversor.traverse(new NodeVisitor() {
                @Override
                public void head(Node node, int depth) {
                    visitor.head(document.wrap(node), depth);
                }

                @Override
                public void tail(Node node, int depth) {
                    visitor.tail(document.wrap(node), depth);
                }
            }, document.document);
        }
        return document;
    }
}
