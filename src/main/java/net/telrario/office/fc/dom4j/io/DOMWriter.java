/* Writes the engine's element trees into a W3C DOM document. */
package net.telrario.office.fc.dom4j.io;

import net.telrario.office.fc.dom4j.Attribute;
import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.Node;

import org.w3c.dom.Document;

public class DOMWriter {

    /** Appends a copy of element, with its attributes, text and child elements, to domParent. */
    protected void appendDOMTree(Document document, org.w3c.dom.Node domParent, Element element) {
        String uri = element.getNamespaceURI();
        // A null or empty URI is passed as null, so the DOM element gets no namespace. The
        // qualified name keeps any prefix.
        org.w3c.dom.Element domElement = document.createElementNS(
                uri == null || uri.isEmpty() ? null : uri, element.getQualifiedName());
        for (int i = 0; i < element.attributeCount(); i++) {
            Attribute attribute = element.attribute(i);
            String attributeUri = attribute.getNamespaceURI();
            // Attributes are copied in index order, using the same null-URI rule as the element.
            domElement.setAttributeNS(attributeUri == null || attributeUri.isEmpty() ? null : attributeUri,
                    attribute.getQualifiedName(), attribute.getValue());
        }
        for (int i = 0; i < element.nodeCount(); i++) {
            Node child = element.node(i);
            // Only element, text, CDATA and comment children are copied; other node types are
            // dropped. The recursion goes as deep as the tree.
            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    appendDOMTree(document, domElement, (Element) child);
                    break;
                case Node.TEXT_NODE:
                    domElement.appendChild(document.createTextNode(child.getText()));
                    break;
                case Node.CDATA_SECTION_NODE:
                    domElement.appendChild(document.createCDATASection(child.getText()));
                    break;
                case Node.COMMENT_NODE:
                    domElement.appendChild(document.createComment(child.getText()));
                    break;
                default:
                    break;
            }
        }
        // The element is attached only after its whole subtree is built, so `domParent` never
        // holds a half-copied child.
        domParent.appendChild(domElement);
    }
}
