package net.telrario.officereader.converters;

// A document conversion that runs when convert is called.
public interface Convertable {
    void convert();
}
