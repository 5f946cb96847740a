package net.telrario.office.fc.dom4j;

import java.util.Iterator;
import java.util.List;

/** An XML element: name and namespace, attributes, and child nodes. */
public interface Element extends Branch {
    String getQualifiedName();

    String getNamespaceURI();

    String getNamespacePrefix();

    Element element(String name);

    List<Element> elements();

    List<Element> elements(String name);

    Iterator<Element> elementIterator();

    int attributeCount();

    Attribute attribute(int index);

    Attribute attribute(String name);

    String attributeValue(String name);

    String attributeValue(String name, String defaultValue);

    Element addAttribute(String name, String value);

    /** The value of the attribute with this local name in the name's namespace, or null. */
    String attributeValue(QName name);

    Element addAttribute(QName name, String value);

    Element addText(String text);

    String getTextTrim();

    /** The text of this element and of all elements under it. */
    String getStringValue();

    /** The namespace URI that a prefix stands for here, or null. */
    String getNamespaceForPrefix(String prefix);
}
