package net.telrario.office.fc.dom4j;

/** Told by a reader when each element starts and when it is complete. */
public interface ElementHandler {
    void onStart(ElementPath elementPath);

    void onEnd(ElementPath elementPath);
}
