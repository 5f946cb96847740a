package net.telrario.officereader.ui.selection;

import java.util.Collections;
import java.util.List;

import androidx.lifecycle.ViewModel;

import unnamed.SelectionBatch;

/**
 * ViewModel that retains across configuration changes the selected files (empty, not null, at
 * start), their owner key and a batch.
 */
public final class FileSelectionState extends ViewModel {

    public List<SelectedFile> selectedFiles = Collections.emptyList();
    public String ownerKey;
    public SelectionBatch batch;

}
