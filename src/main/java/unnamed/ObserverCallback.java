// Observers of view-model values, selected by kind (and by owner where two owners share a kind): the document list's
// load failure (1), the e-book page's content version, navigation target and resource failure (0, 1, 2: WebFragmentCallback), the large-text editor's updates (6), the PDF page export
// state (13) and the recovered-workbook save state (14).
package unnamed;

import androidx.lifecycle.Observer;

import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.epub.WebFragment;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportController;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;
import net.telrario.officereader.ui.fragments.DocFragment;

public final class ObserverCallback implements Observer<Object> {
    public final byte kind;
    public final Object owner;

    public ObserverCallback(byte kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public ObserverCallback(Object owner, byte kind) {
        this(kind, owner);
    }

    @Override
    public void onChanged(Object value) {
        if (owner instanceof WebFragment) {
            new WebFragmentCallback((WebFragment) owner, kind).accept(value);
            return;
        }
        switch (kind) {
            case 1:
                ((DocFragment) owner).setEmptyViewVisible(Boolean.TRUE.equals(value));
                return;
            case 6:
                ((EditLargeTextActivity) owner).refreshState();
                return;
            case 13:
                ((PdfPageExportController) owner).render((PdfPageExportModel.State) value);
                return;
            case 14:
                ((ViewOfficeActivity) owner).updateRecoveryNotice();
                return;
            default:
        }
    }
}
