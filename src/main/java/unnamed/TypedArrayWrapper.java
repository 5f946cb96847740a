/*
 * Converts XML into a JSONObject through SAX callbacks. Open elements sit on a stack of
 * XmlBuilder; text goes to the innermost one. At each end tag the built value is handed to the
 * parent, or for the root put into the result. Node count, depth and output size are capped by the
 * reader's limits.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Turns an XML document into JSON: each element becomes an XmlBuilder (attributes, children,
// text), repeated children become arrays, and the root element is the one key of the result.
public final class TypedArrayWrapper {
    public final XmlStreamReader reader;
    public final ConversionOptions options = new ConversionOptions();

    public TypedArrayWrapper(XmlStreamReader reader) {
        this.reader = reader;
    }

    public static boolean isArrayKey(String key, ConversionOptions options) {
        return options.arrayKeys.contains(key);
    }

    /**
     * The key and options are ignored; the result is always the trimmed text as a String, so "  42
     * " gives "42".
     */
    public static Object parseValue(String text, String key, ConversionOptions options) {
        return text.trim();
    }

    public JSONObject toJson() throws IOException {
        final JSONObject root = new JSONObject();
        final ArrayDeque<XmlBuilder> open = new ArrayDeque<>();
        reader.parse(new DefaultHandler() {
            // A fresh handler is made for every toJson call, so this count covers one document's
            // start tags only.
            int nodes;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                // Checked before the push, so the depth is the number of open ancestors. With
                // maxDepth 3, an element nested inside three open ones fails, and with maxNodes
                // 100 the 101st start tag fails.
                if (++nodes > reader.limits.maxNodes || open.size() >= reader.limits.maxDepth) {
                    throw new SAXException("XML too large or too deep");
                }
                XmlBuilder parent = open.peek();
                // Non-blank text already gathered before a child starts marks the parent as
                // holding mixed content.
                if (parent != null && parent.textBuffer.toString().trim().length() > 0) parent.mixedContent = true;
                // The key path joins element names from the root, so b inside a gets "/a/b".
                XmlBuilder element = new XmlBuilder(qName, (parent == null ? "" : parent.keyName) + "/" + qName, false);
                try {
                    for (int i = 0; i < attributes.getLength(); i++) {
                        element.attributes.put(attributes.getQName(i), attributes.getValue(i));
                    }
                } catch (JSONException e) {
                    throw new SAXException(e);
                }
                open.push(element);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                XmlBuilder element = open.peek();
                if (element != null) element.textBuffer.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                XmlBuilder element = open.pop();
                Object value = element.build(options);
                XmlBuilder parent = open.peek();
                if (parent != null) {
                    parent.addChild(element, value, options);
                } else {
                    try {
                        // Only an element with no parent reaches here, so the root's name becomes
                        // the one key of the result.
                        root.put(element.elementName, value);
                    } catch (JSONException e) {
                        throw new SAXException(e);
                    }
                }
            }
        });
        return root;
    }

    public void writeJson(Writer output, String indent) throws IOException {
        try {
            // The indent string's length is used as the number of spaces per level, so "  " gives
            // 2.
            String json = toJson().toString(indent.length());
            // The size is checked only after the whole JSON string has been built, and nothing is
            // written when it is too long.
            if (json.length() > reader.limits.maxOutputChars) throw new IOException("JSON output too large");
            output.write(json);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
