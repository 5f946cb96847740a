package net.telrario.officereader.ui.selection;

import java.util.Collections;
import java.util.List;

import unnamed.ASN1Builder;
import unnamed.EditorArgs;

public final class FileSelectionState extends EditorArgs {

    /**
     * Defaults to an immutable empty list rather than null.
     */
    public List<SelectedFile> items = Collections.emptyList();
    public String selectedKey;
    public ASN1Builder editorData;

}
