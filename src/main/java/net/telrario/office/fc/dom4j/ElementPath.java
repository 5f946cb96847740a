package net.telrario.office.fc.dom4j;

/** The open elements while a document is read: the root first, the current one last. */
public interface ElementPath {
    int size();

    Element getElement(int depth);

    Element getCurrent();
}
