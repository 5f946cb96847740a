// The attributes of a VML path element, by name, as GroupedVmlCoordinates reads a shape's coordinates from them.
package unnamed;

import java.util.function.Function;

import net.telrario.office.fc.dom4j.Element;

public final class PathPointSource implements Function<String, String> {
    public final byte kind;
    public final Element element;
    public final org.w3c.dom.Element node;

    public PathPointSource(byte kind, Element element) {
        this.kind = kind;
        this.element = element;
        this.node = null;
    }

    /** The same, over a DOM element (VmlShapeConverter); a missing attribute reads as null. */
    public PathPointSource(byte kind, org.w3c.dom.Element node) {
        this.kind = kind;
        this.element = null;
        this.node = node;
    }

    @Override
    public String apply(String name) {
        if (node != null) {
            return node.hasAttribute(name) ? node.getAttribute(name) : null;
        }
        return element.attributeValue(name);
    }
}
