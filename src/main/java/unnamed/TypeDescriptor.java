/* Describes a serializable type: its serial name, kind, annotations and elements, and whether it takes null or is inline. */
package unnamed;

import java.util.List;

public interface TypeDescriptor {
    String getSerialName();

    TypedObject getKind();

    List getAnnotations();

    boolean isNullable();

    boolean isInline();

    int getElementsCount();

    String getElementName(int index);

    int getElementIndex(String name);

    List getElementAnnotations(int index);

    TypeDescriptor getElementDescriptor(int index);
}
