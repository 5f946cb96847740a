// The page-jump row's two hooks, by kind: the current page count of the PDF (4), office (3) and XDW (5) viewers, and
// for the HWP thumbnails sheet (2) the jump itself, which closes the sheet first.
package unnamed;

import androidx.fragment.app.DialogFragment;

import net.telrario.officereader.ui.activities.OfficePagesSheetCallback;
import net.telrario.officereader.ui.activities.PdfViewHost;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.XdwSheetCallback;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

public final class PagesJumpCallback implements IntSupplier, IntConsumer {
    public final Object owner;
    public final Object sheet;
    public final byte kind;

    public PagesJumpCallback(Object owner, Object sheet, byte kind) {
        this.owner = owner;
        this.sheet = sheet;
        this.kind = kind;
    }

    @Override
    public int getAsInt() {
        switch (kind) {
            case 3:
                return ViewOfficeActivity.pageCountOf(((OfficePagesSheetCallback) owner).appControl);
            case 4:
                return ((PdfViewHost) owner).activity.binding.pdfView.getPageCount();
            case 5:
                return ((XdwSheetCallback) owner).activity.pageCount;
            default:
                return 0;
        }
    }

    // The jump row hands over a 0-based page index; the HWP viewer counts pages from 1.
    @Override
    public void accept(int pageIndex) {
        if (kind == 2) {
            if (sheet instanceof DialogFragment) {
                ((DialogFragment) sheet).dismissAllowingStateLoss();
            }
            ((HwpThumbnailSheetCallback) owner).activity.goToPage(pageIndex + 1);
        }
    }
}
