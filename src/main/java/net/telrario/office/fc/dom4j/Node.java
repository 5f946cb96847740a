package net.telrario.office.fc.dom4j;

/** A node of an XML tree: element, attribute, text or document. */
public interface Node {
    short ELEMENT_NODE = 1, ATTRIBUTE_NODE = 2, TEXT_NODE = 3, CDATA_SECTION_NODE = 4, COMMENT_NODE = 8, DOCUMENT_NODE = 9;

    short getNodeType();

    /** The local name; null for text. */
    String getName();

    String getText();

    Element getParent();

    void setParent(Element parent);

    Document getDocument();

    /** Removes the node from its parent. */
    Node detach();

    String asXML();
}
