package net.telrario.office.fc.dom4j;

/** An attribute of an element. */
public interface Attribute extends Node {
    String getValue();

    void setValue(String value);

    String getQualifiedName();

    String getNamespaceURI();
}
