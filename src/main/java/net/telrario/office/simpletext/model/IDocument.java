package net.telrario.office.simpletext.model;

/** A text document of the engine: its length and text by offsets. */
public interface IDocument {
    long getLength();

    String getText(long start, long end);

    void dispose();
}
