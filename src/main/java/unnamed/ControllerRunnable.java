/*
 * Runs one FileSelectionController action picked by kind. Every branch acts on the same
 * controller, and any kind other than 0 to 6, 7 included, falls to the default branch.
 */
package unnamed;

import net.telrario.officereader.ui.selection.FileSelectionController;

// FileSelectionController's actions: 0 close, 1 select all, 2 share, 3 delete, 4 zip (tablet panel buttons),
// 5 relayout, 6 show a message held back while stopped, 7 the zip prompt was cancelled.
public final class ControllerRunnable implements Runnable {
    public final FileSelectionController controller;
    public final byte kind;

    public ControllerRunnable(FileSelectionController controller, byte kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        FileSelectionController c = controller;
        switch (kind) {
            case 0:
                c.clear();
                break;
            case 1:
                c.toggleSelectAll();
                break;
            case 2:
                c.shareSelection();
                break;
            case 3:
                c.showActionDialog();
                break;
            case 4:
                c.zipSelection();
                break;
            case 5:
                c.refreshIfSelecting();
                break;
            case 6:
                // The held message is shown only once the controller is started and usable. The
                // field is cleared before showing, so a second run cannot show it again; otherwise
                // it stays pending. The relayout below runs in both cases.
                if (c.pendingMessage != null && c.isStartedAndUsable()) {
                    String message = c.pendingMessage;
                    c.pendingMessage = null;
                    c.showMessage(c.pendingMessageTitle, message);
                }
                c.refreshIfSelecting();
                break;
            default:
                // The zip prompt's reference is dropped before the UI refresh.
                c.zipDialog = null;
                c.refreshUi();
        }
    }
}
