package unnamed;

import androidx.activity.result.contract.ActivityResultContracts;

/** Asks the system picker where to create a document of the given MIME type (file name in, uri out). */
public class DocumentPickerContract extends ActivityResultContracts.CreateDocument {
    public DocumentPickerContract(String mimeType) {
        super(mimeType);
    }
}
