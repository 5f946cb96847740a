/*
 * Runs one of many small deferred UI actions on a target object, chosen by the kind byte, so a
 * single Runnable class can be posted instead of a separate class per action. The constructors
 * store the target, an int argument and the kind. run() casts the target to the type that kind
 * expects and uses the argument as a token, generation, request id, menu item id, icon size or
 * page. Many actions first compare that argument with the target's current value and do nothing
 * when they differ, so a task posted for an earlier request cannot undo a newer one. Most menu
 * cases catch and log exceptions rather than letting them escape run().
 */
package unnamed;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import java.lang.ref.Reference;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.officereader.R;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.ActivityEventListener;
import net.telrario.officereader.ui.activities.JtdInitialPositionCallback;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.epub.EpubContentMetricsObserver;
import net.telrario.officereader.ui.tablet.TabletHwpPreviewRenderer;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.utils.DocumentCompanionResources;

public final class ViewTask implements Runnable {
    /**
     * Payload for the action; its meaning depends on kind, for example the menu item id to remove
     * or the token that must still be current when the task runs.
     */
    public final int arg;
    // Selects which deferred action run() performs.
    public final byte kind;
    /**
     * Object the action operates on; run() casts it according to kind, so pairing a kind with a
     * target of another type throws ClassCastException only when the task runs.
     */
    public final Object target;

    /**
     * General constructor; the caller must pass a target whose type matches the kind byte, since
     * nothing is checked until run().
     */
    public ViewTask(Object target, int arg, byte kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Shortcut that fixes kind 7, which removes a TextView tracked by ToastUtils when its token is
     * still current.
     */
    public ViewTask(TextView textView, int arg) {
        this.kind = (byte) 7;
        this.arg = arg;
        this.target = textView;
    }

    /**
     * Each case returns directly, so exactly one action runs per call and nothing falls through to
     * the next case.
     */
    @Override
    public final void run() {
        String originalSavedExtra;
        int defaultIndex;
        switch (this.kind) {
            // Passes the argument to applyState together with the fixed second value 2.
            case 1:
                DocumentCompanionResources companionResources = (DocumentCompanionResources) this.target;
                int companionToken = this.arg;
                // Hides only when the companion is still showing and the posted token equals the
                // current one; if it was shown again after this task was posted, snackbarToken has
                // changed and this older task leaves it visible.
                if (companionResources.isShowing() && companionToken == companionResources.snackbarToken) {
                    companionResources.hide();
                }
                return;
            case 4:
                // Removes the menu item whose id is arg; if the options menu has not been created
                // yet nothing happens, and any exception is logged instead of escaping run().
                FolderActivity folderActivity = (FolderActivity) this.target;
                int folderItemId = this.arg;
                try {
                    Menu folderMenu = folderActivity.optionsMenu;
                    if (folderMenu != null) {
                        folderMenu.removeItem(folderItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 5:
                LargeTextReader largeTextReader = (LargeTextReader) this.target;
                int searchId = this.arg;
                // Stops if the reader was closed or a newer search started since this task was
                // posted, so the newer search's results are not cleared.
                if (largeTextReader.closed || searchId != largeTextReader.searchRevision) {
                    return;
                }
                // Resets the search state and sets the query to empty, redraws the visible rows,
                // and only then reports failure to the listener, once the reader is already
                // consistent.
                largeTextReader.clearSearch();
                largeTextReader.searchQuery = "";
                largeTextReader.refreshVisibleItems();
                largeTextReader.listener.onSearchFailure();
                return;
            case 6:
                MaterialButton materialButton = (MaterialButton) this.target;
                int iconSize = this.arg;
                // arg is the icon size, passed straight to setIconSize.
                materialButton.setIconSize(iconSize);
                return;
            case 7:
                int toastToken = this.arg;
                TextView textView = (TextView) this.target;
                // Acts only if this is still the latest token and the static reference still
                // points at this same TextView; otherwise a newer message owns the view and
                // nothing is touched.
                if (toastToken == ToastUtils.currentToken) {
                    Reference reference = ToastUtils.textViewRef;
                    if ((reference != null ? (TextView) reference.get() : null) == textView) {
                        ViewParent parent = textView.getParent();
                        ViewGroup viewGroup = null;
                        // A view without a ViewGroup parent is not detached from anything, but the
                        // static state below is still cleared.
                        if (parent instanceof ViewGroup) {
                            viewGroup = (ViewGroup) parent;
                        }
                        if (viewGroup != null) {
                            viewGroup.removeView(textView);
                        }
                        // Clearing both statics lets the next message start fresh and stops them
                        // holding the detached view.
                        ToastUtils.textViewRef = null;
                        ToastUtils.currentMessage = null;
                        return;
                    }
                    return;
                }
                return;
            case 9:
                // Same guarded menu-item removal as kind 4, here for the code viewer.
                ViewCodeActivity viewCodeActivity = (ViewCodeActivity) this.target;
                int codeItemId = this.arg;
                try {
                    Menu codeMenu = viewCodeActivity.optionsMenu;
                    if (codeMenu != null) {
                        codeMenu.removeItem(codeItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 10:
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.target;
                int comicItemId = this.arg;
                try {
                    // Unlike the other menu cases, this one skips a released or finishing activity
                    // and swallows exceptions without logging them.
                    if (viewComicActivity.destroyed || viewComicActivity.isFinishing()) {
                        return;
                    }
                    Menu comicMenu = viewComicActivity.optionsMenu;
                    if (comicMenu != null) {
                        comicMenu.removeItem(comicItemId);
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 11:
                // Kinds 11 to 16, 18 to 20, 23, 24 and 26 to 28 repeat the removal of kind 4 for
                // their own activity, each logging failures.
                ViewCsvActivity viewCsvActivity = (ViewCsvActivity) this.target;
                int csvItemId = this.arg;
                try {
                    Menu csvMenu = viewCsvActivity.optionsMenu;
                    if (csvMenu != null) {
                        csvMenu.removeItem(csvItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 12:
                ViewEmailEmlActivity viewEmailEmlActivity = (ViewEmailEmlActivity) this.target;
                int emlItemId = this.arg;
                try {
                    Menu emlMenu = viewEmailEmlActivity.optionsMenu;
                    if (emlMenu != null) {
                        emlMenu.removeItem(emlItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 13:
                ViewEmailMsgActivity viewEmailMsgActivity = (ViewEmailMsgActivity) this.target;
                int msgItemId = this.arg;
                ThreadPoolExecutor threadPoolExecutor = ViewEmailMsgActivity.backgroundExecutor;
                try {
                    Menu msgMenu = viewEmailMsgActivity.optionsMenu;
                    if (msgMenu != null) {
                        msgMenu.removeItem(msgItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 14:
                ViewEpubActivity viewEpubActivity = (ViewEpubActivity) this.target;
                int epubItemId = this.arg;
                try {
                    Menu epubMenu = viewEpubActivity.optionsMenu;
                    if (epubMenu != null) {
                        epubMenu.removeItem(epubItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 15:
                ViewFb2Activity viewFb2Activity = (ViewFb2Activity) this.target;
                int fb2ItemId = this.arg;
                try {
                    Menu fb2Menu = viewFb2Activity.mOptionsMenu;
                    if (fb2Menu != null) {
                        fb2Menu.removeItem(fb2ItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 16:
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) this.target;
                int ipynbItemId = this.arg;
                try {
                    Menu ipynbMenu = viewIpynbActivity.optionsMenu;
                    if (ipynbMenu != null) {
                        ipynbMenu.removeItem(ipynbItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 17:
                JtdNativeBridge jtdNativeBridge = (JtdNativeBridge) this.target;
                int loadId = this.arg;
                ViewJtdActivity viewJtdActivity = jtdNativeBridge.activity;
                Set assetFiles = ViewJtdActivity.ASSET_FILES;
                // Restores the reading position only for the current load and only if no failure
                // has been reported; the script yields a Boolean, and its result goes to
                // JtdInitialPositionCallback along with loadId.
                if (viewJtdActivity.isLoadCurrent(loadId) && !viewJtdActivity.failureReported) {
                    WebViewScripts.evaluate(viewJtdActivity.binding.webView, "Boolean(window.JtdReader&&window.JtdReader.restorePosition())", new JtdInitialPositionCallback(jtdNativeBridge, loadId));
                    return;
                }
                return;
            case 18:
                ViewMarkDownActivity viewMarkDownActivity = (ViewMarkDownActivity) this.target;
                int markDownItemId = this.arg;
                try {
                    Menu markDownMenu = viewMarkDownActivity.optionsMenu;
                    if (markDownMenu != null) {
                        markDownMenu.removeItem(markDownItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 19:
                ViewMathmlActivity viewMathmlActivity = (ViewMathmlActivity) this.target;
                int mathmlItemId = this.arg;
                try {
                    Menu mathmlMenu = viewMathmlActivity.optionsMenu;
                    if (mathmlMenu != null) {
                        mathmlMenu.removeItem(mathmlItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 20:
                ViewMhtmlActivity viewMhtmlActivity = (ViewMhtmlActivity) this.target;
                int mhtmlItemId = this.arg;
                try {
                    Menu mhtmlMenu = viewMhtmlActivity.optionsMenu;
                    if (mhtmlMenu != null) {
                        mhtmlMenu.removeItem(mhtmlItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 21:
                ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.target;
                int odfItemId = this.arg;
                // Also checks isDestroyed, so the menu of a torn-down activity is never touched.
                if (viewOdfActivity.released || viewOdfActivity.isFinishing() || viewOdfActivity.isDestroyed()) {
                    return;
                }
                try {
                    Menu odfMenu = viewOdfActivity.optionsMenu;
                    if (odfMenu != null) {
                        odfMenu.removeItem(odfItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 23:
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.target;
                int officeItemId = this.arg;
                try {
                    Menu officeMenu = viewOfficeActivity.optionsMenu;
                    if (officeMenu != null) {
                        officeMenu.removeItem(officeItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 24:
                ViewPdfActivity viewPdfActivity = (ViewPdfActivity) this.target;
                int pdfItemId = this.arg;
                try {
                    Menu pdfMenu = viewPdfActivity.optionsMenu;
                    if (pdfMenu != null) {
                        pdfMenu.removeItem(pdfItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 25:
                ActivityEventListener activityEventListener = (ActivityEventListener) this.target;
                int page = this.arg;
                // The listener's activity must be a ViewPdfActivity; arg is passed as the first
                // argument to x on its pdfView, with false as the second.
                ViewPdfActivity pdfActivity = (ViewPdfActivity) activityEventListener.activity;
                pdfActivity.viewBinding.pdfView.jumpToPage(page, false);
                return;
            case 26:
                ViewPgnActivity viewPgnActivity = (ViewPgnActivity) this.target;
                int pgnItemId = this.arg;
                try {
                    Menu pgnMenu = viewPgnActivity.optionsMenu;
                    if (pgnMenu != null) {
                        pgnMenu.removeItem(pgnItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 27:
                ViewRtfActivity viewRtfActivity = (ViewRtfActivity) this.target;
                int rtfItemId = this.arg;
                try {
                    Menu rtfMenu = viewRtfActivity.optionsMenu;
                    if (rtfMenu != null) {
                        rtfMenu.removeItem(rtfItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            case 28:
                ViewTextActivity viewTextActivity = (ViewTextActivity) this.target;
                int textItemId = this.arg;
                try {
                    Menu textMenu = viewTextActivity.optionsMenu;
                    if (textMenu != null) {
                        textMenu.removeItem(textItemId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    return;
                }
            // Any kind not listed above, including 29 and up or negative bytes, lands here and
            // passes arg + 1 to retry on the target.
            default:
                ((dramerex.RetryableAction) this.target).retry(this.arg + 1);
                return;
        }
    }
}
