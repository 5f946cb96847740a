// Delayed follow-ups selected by kind: timeouts (billing connection, HTML editor flush, HWP preview), the removal of an
// ad menu item after the ad was shown, a page restore, a load error, and the removal of a faded in-activity message.
package unnamed;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.PurchaseCallback;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.tablet.TabletHwpPreviewRenderer;

public final class TimeoutRunnable implements Runnable {
    // Play Billing's SERVICE_TIMEOUT response code.
    static final int SERVICE_TIMEOUT = -3;
    // The kind of the faded message's removal (the TextView constructor).
    static final byte FADED_MESSAGE = -1;

    public final byte kind;
    public final Object target;
    public final int arg;

    public TimeoutRunnable(Object target, int arg, byte kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    public TimeoutRunnable(byte kind, Object target) {
        this(target, 0, kind);
    }

    public TimeoutRunnable(TextView message, int token) {
        this(message, token, FADED_MESSAGE);
    }

    @Override
    public void run() {
        switch (kind) {
            case FADED_MESSAGE: {
                // Removed only when no newer message has been shown in the same view since the fade began.
                TextView view = (TextView) target;
                if (ToastHelper.showCount == arg) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    ToastHelper.shownView = null;
                    ToastHelper.shownActivity = null;
                }
                return;
            }
            case 0:
                ((BillingManager) target).onConnectionFinished(arg, SERVICE_TIMEOUT);
                return;
            case 2: {
                // The page never answered this flush: abandon it and resynchronise the editor.
                EditHtmlActivity activity = (EditHtmlActivity) target;
                if (activity.pendingFlushToken == arg && !activity.isFinishing()) {
                    activity.handleRichError();
                }
                return;
            }
            case 16: {
                JtdBridge bridge = (JtdBridge) target;
                new ViewTask(new JtdNativeBridge(bridge.activity), arg, (byte) 17).run();
                return;
            }
            case 21:
                ((ViewOdsActivity) target).showLoadError(arg);
                return;
            case 24: {
                ViewPdfActivity activity = (ViewPdfActivity) ((PurchaseCallback) target).activity;
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.binding != null) {
                    activity.binding.pdfView.jumpTo(arg, false);
                }
                return;
            }
            case 26:
                if (target instanceof TabletHwpPreviewRenderer) {
                    ((TabletHwpPreviewRenderer) target).fail(false);
                } else {
                    removeItem(((ViewRtfActivity) target).optionsMenu);
                }
                return;
            // The ad entry goes from the menu once the ad has been shown.
            case 4:
                removeItem(((FolderActivity) target).optionsMenu);
                return;
            case 12:
                removeItem(((ViewEmailMsgActivity) target).optionsMenu);
                return;
            case 13:
                removeItem(((ViewEpubActivity) target).optionsMenu);
                return;
            case 15:
                removeItem(((ViewIpynbActivity) target).optionsMenu);
                return;
            case 17:
                removeItem(((ViewMarkDownActivity) target).optionsMenu);
                return;
            case 18:
                removeItem(((ViewMathmlActivity) target).optionsMenu);
                return;
            case 19:
                removeItem(((ViewMhtmlActivity) target).optionsMenu);
                return;
            default:
        }
    }

    private void removeItem(Menu menu) {
        try {
            if (menu != null) {
                menu.removeItem(arg);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }
}
