/*
 * Parses XML with a namespace-aware SAX parser in one of two modes. Without an events handler,
 * TreeBuilder builds a DefaultDocument and acts as the ElementPath passed to the element handler.
 * With one, the caller's handler is wrapped in Limited. In both modes every element and character
 * chunk goes through `count`, which tracks per-read totals and throws PolicyStop past a limit.
 * `read` resets the totals, turns parse errors into MalformedXmlException and anything else into
 * DocumentException, and logs failures except policy stops.
 */
package net.telrario.office.fc.dom4j.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import net.telrario.office.fc.dom4j.Document;
import net.telrario.office.fc.dom4j.DocumentException;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.ElementHandler;
import net.telrario.office.fc.dom4j.ElementPath;
import net.telrario.office.fc.dom4j.tree.DefaultAttribute;
import net.telrario.office.fc.dom4j.tree.DefaultDocument;
import net.telrario.office.fc.dom4j.tree.DefaultElement;

import unnamed.ErrorLogger;

/**
 * Reads XML with a namespace-aware SAX parser, either into a document tree or, made by
 * {@link #forEvents}, as events straight to a handler. Element and text limits stop a read with
 * a policy stop that callers can tell from a damaged file.
 */
public class SAXReader implements AutoCloseable {
    /** A read stopped on purpose because it passed a limit. */
    public static final class PolicyStop extends SAXException {
        public PolicyStop(String message) {
            super(message);
        }
    }

    private final DefaultHandler events;
    /**
     * The default resolver answers every external entity or DTD with empty input, so the parser
     * reads nothing outside the given stream.
     */
    private EntityResolver entityResolver = (publicId, systemId) -> new InputSource(new StringReader(""));
    private ErrorHandler errorHandler;
    private ElementHandler defaultHandler;
    private boolean failureLogging = true;
    /**
     * Long.MAX_VALUE means no limit until one of the `use...Limit` methods sets one.
     */
    private long elementLimit = Long.MAX_VALUE;
    private long textLimit = Long.MAX_VALUE;

    public SAXReader() {
        this(null);
    }

    private SAXReader(DefaultHandler events) {
        this.events = events;
    }

    public static SAXReader forEvents(DefaultHandler handler) {
        return new SAXReader(handler);
    }

    /** A tree reader for a worksheet's drawing part, whose anchors are handled as they end. */
    public static SAXReader forXlsxWorksheetDrawing() {
        return new SAXReader();
    }

    /** An event reader for a Word main part that the handler rewrites. */
    public static SAXReader forDocxMainNamespaceRetry(DefaultHandler handler) {
        // Builds the same kind of reader as `forEvents`: the handler receives events through
        // Limited.
        return new SAXReader(handler);
    }

    /** True when the throwable, or a cause of it, is a read stopped at a limit. */
    public static boolean isExpectedPolicyStop(Throwable throwable) {
        // Walks the cause chain for at most 32 levels, so a chain that refers back to itself
        // cannot loop forever.
        for (int depth = 0; throwable != null && depth < 32; depth++, throwable = throwable.getCause()) {
            if (throwable instanceof PolicyStop) return true;
        }
        return false;
    }

    public void useDocxModelElementLimit() {
        elementLimit = 4_000_000;
    }

    public void useDocxMainPartTextLimit() {
        // The limit counts chars as SAX delivers them, not bytes: 134,217,728 characters.
        textLimit = 128L * 1024 * 1024;
    }

    public void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public void setDefaultHandler(ElementHandler handler) {
        defaultHandler = handler;
    }

    public void setFailureLoggingEnabled(boolean enabled) {
        failureLogging = enabled;
    }

    public Document read(File file) throws DocumentException {
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            throw new DocumentException(e.getMessage(), e);
        }
    }

    /** A worksheet part, which may be large; read like any part, under the same limits. */
    public Document readLargeWorksheet(InputStream in) throws DocumentException {
        return read(in);
    }

    /** Reads the stream; returns the document, or null for an event reader. */
    public Document read(InputStream in) throws DocumentException {
        // The totals are reset on each call, so limits apply per stream and a reader can be
        // reused. The totals are shared fields, so one reader must not parse two streams at once.
        elements = 0;
        characters = 0;
        TreeBuilder builder = events == null ? new TreeBuilder() : null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader xml = factory.newSAXParser().getXMLReader();
            xml.setEntityResolver(entityResolver);
            DefaultHandler handler = events != null ? new Limited(events) : builder;
            // A caller's error handler replaces the content handler for errors. Otherwise
            // DefaultHandler's behaviour applies: warnings and recoverable errors are ignored, and
            // a fatal error throws.
            xml.setErrorHandler(errorHandler != null ? errorHandler : handler);
            xml.setContentHandler(handler);
            xml.parse(new InputSource(in));
            // An event reader returns null, since its handler has already consumed the content.
            return builder == null ? null : builder.document;
        } catch (SAXParseException e) {
            if (failureLogging) ErrorLogger.logWarning(e);
            // A SAXParseException is caught first. PolicyStop is a plain SAXException, so it
            // reaches the next catch and is wrapped as the cause of a DocumentException, where
            // `isExpectedPolicyStop` can find it.
            throw new MalformedXmlException(e);
        } catch (Exception e) {
            if (failureLogging && !isExpectedPolicyStop(e)) ErrorLogger.logWarning(e);
            throw new DocumentException(e.getMessage(), e);
        }
    }

    public void close() {
        // Only the element handler is cleared. The parser is created anew inside each `read`, so
        // there is nothing else to release.
        defaultHandler = null;
    }

    private long elements, characters;

    /**
     * Totals are added before the check. With an element limit of 4,000,000, exactly 4,000,000
     * elements pass, and the next one throws.
     */
    private void count(int elementsAdded, int charactersAdded) throws PolicyStop {
        elements += elementsAdded;
        characters += charactersAdded;
        if (elements > elementLimit) throw new PolicyStop("element limit " + elementLimit + " passed");
        if (characters > textLimit) throw new PolicyStop("text limit " + textLimit + " passed");
    }

    /** Passes events on to the caller's handler, counting them against the limits. */
    private final class Limited extends DefaultHandler {
        private final DefaultHandler target;

        Limited(DefaultHandler target) {
            this.target = target;
        }

        /**
         * Callbacks not overridden here, such as `endPrefixMapping`, `ignorableWhitespace`,
         * `processingInstruction` and the error methods, keep DefaultHandler's behaviour and never
         * reach the target.
         */
        public void startPrefixMapping(String prefix, String uri) throws SAXException { target.startPrefixMapping(prefix, uri); }

        public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
            // Counting comes before forwarding, so the element that passes the limit is never
            // delivered.
            count(1, 0);
            target.startElement(uri, local, qName, atts);
        }

        public void endElement(String uri, String local, String qName) throws SAXException { target.endElement(uri, local, qName); }

        public void characters(char[] ch, int start, int length) throws SAXException {
            count(0, length);
            target.characters(ch, start, length);
        }

        public void startDocument() throws SAXException { target.startDocument(); }

        public void endDocument() throws SAXException { target.endDocument(); }
    }

    /** Builds the tree and tells the element handler when each element starts and ends. */
    private final class TreeBuilder extends DefaultHandler implements ElementPath {
        final DefaultDocument document = new DefaultDocument();
        private final List<DefaultElement> stack = new ArrayList<>();
        /**
         * Prefix mappings arrive before the startElement they belong to. They are held here,
         * declared on that element, then cleared.
         */
        private final List<String[]> pendingNamespaces = new ArrayList<>();

        /**
         * This is the ElementPath view of the open elements: depth 0 is the root, and `getCurrent`
         * is the top of the stack.
         */
        public int size() { return stack.size(); }

        public Element getElement(int depth) { return stack.get(depth); }

        public Element getCurrent() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

        public void startPrefixMapping(String prefix, String uri) {
            pendingNamespaces.add(new String[]{prefix, uri});
        }

        public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
            count(1, 0);
            DefaultElement element = new DefaultElement(qName, uri);
            for (String[] ns : pendingNamespaces) element.declareNamespace(ns[0], ns[1]);
            pendingNamespaces.clear();
            for (int i = 0; i < atts.getLength(); i++) {
                element.addAttribute(new DefaultAttribute(atts.getQName(i), atts.getLocalName(i), atts.getURI(i), atts.getValue(i)));
            }
            // The first element becomes the document's root; each later one becomes a child of the
            // element on top of the stack.
            if (stack.isEmpty()) document.add(element);
            else stack.get(stack.size() - 1).add(element);
            stack.add(element);
            // `onStart` sees the element already as `getCurrent`, with its attributes but no
            // children or text yet.
            if (defaultHandler != null) defaultHandler.onStart(this);
        }

        public void endElement(String uri, String local, String qName) {
            // `onEnd` runs before the pop, so `getCurrent` is still the finished element, complete
            // with its children and text.
            if (defaultHandler != null) defaultHandler.onEnd(this);
            stack.remove(stack.size() - 1);
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            count(0, length);
            // Each chunk is added as separate text, and the parser may split one text run into
            // several chunks. Text outside the root element is dropped.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).addText(new String(ch, start, length));
        }
    }
}
