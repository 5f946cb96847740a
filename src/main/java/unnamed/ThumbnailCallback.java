// The page chosen in a viewer's pages sheet (a 0-based index) for the office (4), PDF (5) and XDW (7) viewers: it is
// kept by the sheet's owner and the sheet closes; the owner jumps when the sheet is dismissed.
package unnamed;

import androidx.fragment.app.DialogFragment;

import net.telrario.officereader.ui.activities.OfficePagesSheetCallback;
import net.telrario.officereader.ui.activities.PdfViewHost;
import net.telrario.officereader.ui.activities.XdwSheetCallback;

import java.util.function.IntConsumer;

public final class ThumbnailCallback implements IntConsumer {
    public final Object owner;
    public final Object sheet;
    public final byte kind;

    public ThumbnailCallback(Object owner, Object sheet, byte kind) {
        this.owner = owner;
        this.sheet = sheet;
        this.kind = kind;
    }

    @Override
    public void accept(int pageIndex) {
        switch (kind) {
            case 4:
                ((OfficePagesSheetCallback) owner).selectedPage = pageIndex;
                break;
            case 5:
                ((PdfViewHost) owner).pendingPage = pageIndex;
                break;
            case 7:
                ((XdwSheetCallback) owner).selectedPage = pageIndex;
                break;
            default:
                return;
        }
        if (sheet instanceof DialogFragment) {
            ((DialogFragment) sheet).dismissAllowingStateLoss();
        }
    }
}
