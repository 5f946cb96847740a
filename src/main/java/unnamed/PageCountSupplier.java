// Supplies the current page count to a page-jump control: of the comic pages dialog's source, or (kind 2) of the XDW viewer.
package unnamed;

import java.util.function.IntSupplier;

import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.fragments.dialogs.ComicPagesDialogFragment;

public final class PageCountSupplier implements IntSupplier {
    public final byte kind;
    public final Object owner;

    public PageCountSupplier(ComicPagesDialogFragment dialog) {
        this((byte) 0, dialog);
    }

    public PageCountSupplier(byte kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public int getAsInt() {
        if (kind == 2) {
            return ((ViewXdwActivity) owner).pageCount;
        }
        ComicPagesDialogFragment dialog = (ComicPagesDialogFragment) owner;
        return dialog.isDocumentCurrent() && dialog.pageSource != null ? dialog.pageSource.getPageCount() : 0;
    }
}
