/*
 * Signals that a selection has started, and reports the new count each time it changes.
 */
package net.telrario.officereader.files;

public interface OnSelectionCallback {

    void onSelectionStarted();

    void onSelectionChanged(int count);
}
