package net.telrario.officereader.ui.selection;

/**
 * A file list adapter whose rows take part in multi-selection through its selection delegate.
 */
public interface SelectableFileAdapter {
    FileSelectionDelegate getSelectionDelegate();
}
