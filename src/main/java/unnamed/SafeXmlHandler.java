/*
 * Enforces size limits on an XML stream while a SAX parser feeds it, and builds no document. Each
 * callback updates counters, and any breach throws a SAXException wrapping a
 * DocumentReadLimitException that names the limit kind, the value seen and the cap. startElement
 * and endElement keep depth in step, and textPerDepth holds the text counted at each level. Parse
 * errors, fatal errors and thread interruption also abort. Because only textPerDepth slots are
 * ever cleared, the other counters carry over if an instance is reused.
 */
package unnamed;

import net.telrario.office.util.DocumentReadLimitException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class SafeXmlHandler extends DefaultHandler {
    /**
     * Has 257 slots: slot 0 holds text outside the root, and slots 1 to 256 cover the deepest
     * nesting startElement allows.
     */
    public final long[] textPerDepth = new long[257];
    public long totalText;
    public long nodeCount;
    public int depth;
    public int namespaceCount;

    /**
     * Always throws; the throw null lines after each call are never reached and only end the
     * branch.
     */
    public static void throwLimitExceeded(DocumentReadLimitException.Kind kind, long l, long l2) {
        throw sneakyThrow(new SAXException(new DocumentReadLimitException(kind, l, l2)));
    }

    /**
     * The per-level cap of 8388608 (8 × 2^20 chars) is checked before the 64 × 2^20 total. For
     * example, 5,000,000 chars followed by 4,000,000 at one depth reaches 9,000,000 and reports
     * XML_ELEMENT_TEXT. Text after a child closes is added to the parent's slot, which was not
     * reset.
     */
    public final void countText(int n) {
        this.totalText += (long) n;
        int n2 = this.depth;
        long[] arrl = this.textPerDepth;
        arrl[n2] = arrl[n2] + (long) n;
        if (arrl[n2] > 8388608L) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_ELEMENT_TEXT, arrl[n2], 8388608L);
            throw null;
        }
        if (this.totalText > 67108864L) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_TOTAL_TEXT, this.totalText, 67108864L);
            throw null;
        }
    }

    @Override
    public final void characters(char[] arrc, int n, int n2) {
        this.countText(n2);
    }

    @Override
    public final void endElement(String string, String string2, String string3) {
        --this.depth;
    }

    @Override
    public final void endPrefixMapping(String string) {
        --this.namespaceCount;
    }

    @Override
    public final void error(SAXParseException sAXParseException) throws SAXException {
        // Recoverable and fatal errors alike reject the document with the same message.
        throw new SAXException("Presentation is not safely editable");
    }

    @Override
    public final void fatalError(SAXParseException sAXParseException) throws SAXException {
        throw new SAXException("Presentation is not safely editable");
    }

    @Override
    public final void ignorableWhitespace(char[] arrc, int n, int n2) {
        this.countText(n2);
    }

    @Override
    public final void processingInstruction(String string, String string2) {
        // Processing instructions count toward the same node cap as elements, and their target and
        // data lengths count as text.
        ++this.nodeCount;
        if (this.nodeCount > 4500000L) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_NODE_COUNT, this.nodeCount, 4500000L);
            throw null;
        }
        this.countText(string.length() + string2.length());
    }

    @Override
    public final void startElement(String string, String string2, String string3, Attributes attributes) {
        // Checking for interruption lets a cancelling thread stop the parse at the next element.
        if (Thread.currentThread().isInterrupted()) {
            throw sneakyThrow(new SAXException("Presentation is not safely editable"));
        }
        // The check runs before the increment, so at depth 256 one more element would be 257,
        // which is reported as 1 + depth.
        if (this.depth >= 256) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_DEPTH, 1 + this.depth, 256L);
            throw null;
        }
        ++this.nodeCount;
        if (this.nodeCount > 4500000L) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_NODE_COUNT, this.nodeCount, 4500000L);
            throw null;
        }
        // The longer of the local name and the qualified name is both checked and reported.
        if (Math.max(string2.length(), string3.length()) > 1024) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_ELEMENT_NAME, Math.max(string2.length(), string3.length()), 1024L);
            throw null;
        }
        if (attributes.getLength() > 256) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_ATTRIBUTE_COUNT, attributes.getLength(), 256L);
            throw null;
        }
        ++this.depth;
        // Clears text that an earlier sibling at this depth left behind, so each element gets its
        // own budget.
        this.textPerDepth[this.depth] = 0L;
        for (int i = 0; i < attributes.getLength(); ++i) {
            if (attributes.getQName(i).length() > 1024) {
                SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_ATTRIBUTE_NAME, attributes.getQName(i).length(), 1024L);
                throw null;
            }
            // Attribute values count as text at the new element's depth.
            this.countText(attributes.getValue(i).length());
        }
    }

    @Override
    public final void startPrefixMapping(String string, String string2) {
        if (string.length() > 1024) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_NAMESPACE_PREFIX, string.length(), 1024L);
            throw null;
        }
        if (string2.length() > 8192) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_NAMESPACE_URI, string2.length(), 8192L);
            throw null;
        }
        // endPrefixMapping decrements this count, so the 65536 cap applies only to mappings in
        // scope at once.
        ++this.namespaceCount;
        if ((long) this.namespaceCount > 65536L) {
            SafeXmlHandler.throwLimitExceeded(DocumentReadLimitException.Kind.XML_NAMESPACE_COUNT, this.namespaceCount, 65536L);
            throw null;
        }
        this.countText(string.length() + string2.length());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
