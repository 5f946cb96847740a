package net.telrario.officereader.executors;

// A file action (open, share, print, rename …) that runs when execute is called.
public interface Executable {
    void execute();
}
