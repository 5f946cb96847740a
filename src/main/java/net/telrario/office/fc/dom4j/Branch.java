package net.telrario.office.fc.dom4j;

/** A node with children: an element or a document. */
public interface Branch extends Node {
    int nodeCount();

    Node node(int index);

    void add(Element element);

    boolean remove(Element element);

    boolean remove(Node node);

    /** Adds a child element by name, with "prefix:local" resolved against the declared namespaces. */
    Element addElement(String name);
}
