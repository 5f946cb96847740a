package net.telrario.office.fc.dom4j;

/** An XML document with one root element. */
public interface Document extends Branch {
    Element getRootElement();

    void setRootElement(Element root);

    String getXMLEncoding();

    void setXMLEncoding(String encoding);
}
