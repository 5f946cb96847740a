// The attributes of a VML path element, by name, as GroupedVmlCoordinates reads a shape's coordinates from them.
package unnamed;

import java.util.function.Function;

import net.telrario.office.fc.dom4j.Element;

public final class PathPointSource implements Function<String, String> {
    public final byte kind;
    public final Element element;

    public PathPointSource(byte kind, Element element) {
        this.kind = kind;
        this.element = element;
    }

    @Override
    public String apply(String name) {
        return element.attributeValue(name);
    }
}
