/*
 * Click handler for the PDF page-jump controls, where one class serves three buttons chosen by
 * mode. Mode 0 calls stepBy(-1), mode 1 calls stepBy(1), and any other value calls submitJump on
 * PdfPagesJumpUi.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;

public final class PdfPagesJumpClickListener implements View.OnClickListener {
    public final byte mode;
    public final PdfPagesJumpUi ui;

    public PdfPagesJumpClickListener(PdfPagesJumpUi ui, byte mode) {
        this.mode = mode;
        this.ui = ui;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.ui.stepBy(-1);
                return;
            case 1:
                this.ui.stepBy(1);
                return;
            default:
                this.ui.submitJump();
                return;
        }
    }
}
