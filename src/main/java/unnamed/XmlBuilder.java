/*
 * Collects the attributes, child values and text of one XML element during parsing and turns them
 * into a JSON value. addChild merges each finished child and turns repeated names into arrays.
 * build then folds the text and attributes into the children object, or returns a plain parsed
 * value for an element that holds only text.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XmlBuilder {
    public final String elementName;
    public final String keyName;
    public final boolean forceArray;
    public final JSONObject attributes = new JSONObject();
    public final JSONObject children = new JSONObject();
    /**
     * Child names whose value is already a JSONArray, so that further children with the same name
     * are appended.
     */
    public final HashSet arrayKeys = new HashSet<>();
    /**
     * Child names whose single stored value came from an empty child; when such a name repeats,
     * its first array entry becomes an empty object.
     */
    public final HashSet singleKeys = new HashSet<>();
    public final StringBuilder textBuffer = new StringBuilder();
    public boolean mixedContent;

    public XmlBuilder(String elementName, String keyName, boolean forceArray) {
        this.elementName = elementName;
        this.keyName = keyName;
        this.forceArray = forceArray;
    }

    /**
     * A JSONObject passes through; anything else is put under the content key mapped for keyName,
     * or "content" if none is mapped, so 5 with no mapping gives {"content":5}.
     */
    public static JSONObject wrapValue(Object value, String keyName, ConversionOptions namer) {
        try {
            if (value instanceof JSONObject) return (JSONObject)value;
            String contentKey = (String)((HashMap)namer.contentKeys)
                    .getOrDefault(keyName, "content");
            return new JSONObject().put(contentKey, value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void addChild(XmlBuilder childBuilder, Object parsedValue, ConversionOptions namer) {
        try {
            String childName = childBuilder.elementName;
            String childKey = childBuilder.keyName;
            JSONObject childJson = childBuilder.isEmpty()
                    ? new JSONObject()
                    : wrapValue(parsedValue, childKey, namer);

            if (this.arrayKeys.contains(childName)) {
                children.getJSONArray(childName).put(childJson);
            } else if (children.has(childName)) {
                JSONArray arr = new JSONArray();
                boolean wasSingleEmpty = singleKeys.remove(childName);
                arr.put(wasSingleEmpty ? new JSONObject()
                        : wrapValue(children.get(childName), childKey, namer));
                arr.put(childJson);
                children.put(childName, arr);
                arrayKeys.add(childName);
            } else if (TypedArrayWrapper.isArrayKey(childKey, namer)) {
                children.put(childName, new JSONArray().put(childJson));
                arrayKeys.add(childName);
            } else {
                children.put(childName, parsedValue);
                if (childBuilder.isEmpty()) singleKeys.add(childName);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean isEmpty() {
        // Whitespace-only text still counts, so an element holding only whitespace is not empty.
        return attributes.length() == 0
                && children.length() == 0
                && textBuffer.length() == 0;
    }

    public final Object build(ConversionOptions namer) {
        try {
            String text = textBuffer.toString();
            if (attributes.length() == 0 && children.length() == 0) {
                // An element with no attributes or children yields only its parsed text, not an
                // object.
                return TypedArrayWrapper.parseValue(text, keyName, namer);
            }
            // Blank text is dropped unless the element has mixed content, in which case any
            // non-empty text is kept.
            if (!text.trim().isEmpty() || (mixedContent && !text.isEmpty())) {
                String contentKey = (String)((HashMap)namer.contentKeys)
                        .getOrDefault(keyName, "content");
                // If a child already uses the content key, "#text" is tried, and "#" is then
                // prefixed until the key is free.
                if (children.has(contentKey)) contentKey = "#text";
                while (children.has(contentKey)) {
                    contentKey = CodeUtils.concatTwo("#", contentKey);
                }
                children.put(contentKey,
                        TypedArrayWrapper.parseValue(text, keyName, namer));
            }
            for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
                String attr = it.next();
                String name = attr;
                // An attribute that clashes with a child name gets "@" prefixes, so attribute id
                // beside a child id becomes "@id".
                while (children.has(name)) {
                    name = CodeUtils.concatTwo("@", name);
                }
                children.put(name, attributes.get(attr));
            }
            // Returns the children object itself, which now holds the text and attributes as well.
            return children;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
