/*
 * Routes back-navigation events to one of many screens, chosen by the kind byte given at
 * construction. The target must have the type that kind casts to, or a ClassCastException is
 * thrown when the event arrives. Kinds 0 to 22 each have a case in handleOnBackPressed, and any
 * other value, negative or above 22, is handled as a ViewXdwActivity. Only kind 13 uses the
 * started, progressed and cancelled phases of a predictive back gesture, driving a
 * FragmentStackManager through them; every other kind defers those phases to the base class.
 */
package unnamed;

import androidx.activity.BackEventCompat;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import net.telrario.office.pg.control.PGControl;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.ui.text.LargeTextReader;

public final class BackPressedCallback extends BackCallbackBase {
    /**
     * Selects the case in every handler and is fixed after construction.
     */
    public final byte kind;
    /**
     * Receiver of the back action; its runtime type must match what kind casts it to.
     */
    public final Object target;

    public BackPressedCallback(byte kind, Object target) {
        // Passes true to the base, where the three-argument overload passes false; dispatch by
        // kind works the same for both.
        super(true);
        this.kind = kind;
        this.target = target;
        this.viewer = false;
    }

    // Starts disabled; the flag only selects this overload.
    public BackPressedCallback(Object target, byte kind, boolean disabled) {
        super(false);
        this.kind = kind;
        this.target = target;
        this.viewer = false;
    }

    // The viewers' own back handling (viewer first): 0 cloud file list, 1 cloud office page, 7 HWP viewer.
    public final boolean viewer;

    public BackPressedCallback(Object target, byte kind) {
        super(true);
        this.kind = kind;
        this.target = target;
        this.viewer = true;
    }

    // An open search closes first; otherwise the viewer finishes.
    public final void handleViewerBack() {
        switch (this.kind) {
            case 0: {
                ViewCloudFilesActivity activity = (ViewCloudFilesActivity) this.target;
                if (!activity.binding.appbar.searchview.closeSearch()) activity.finish();
                return;
            }
            case 7: {
                ViewHwpActivity activity = (ViewHwpActivity) this.target;
                if (!activity.binding.appbar.searchview.closeSearch()) activity.finish();
                return;
            }
            default:
                ((android.app.Activity) this.target).finish();
        }
    }

    @Override
    public final void handleOnBackCancelled() {
        switch (this.kind) {
            case 13:
                FragmentStackManager manager = (FragmentStackManager) this.target;
                if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = " + true + " fragment manager " + manager);
                }
                manager.cancelBackTransition();
                return;
            default:
                super.handleOnBackCancelled();
                return;
        }
    }

    @Override
    public final void handleOnBackPressed() {
        if (viewer) {
            handleViewerBack();
            return;
        }
        // Assigned only in the kind 14 branch, once with a built banner and once with null.
        BannerHolder closeBanner;
        switch (this.kind) {
            // Each simple case hands the press to its target. Most edit screens receive the
            // constant true, kind 5 calls applyImeInsets(true), and kind 8 takes no argument.
            case 0:
                ((ConversionProgressDialog) this.target).cancel();
                return;
            case 1:
                ((EditCodeActivity) this.target).onBackPressed(true);
                return;
            case 2:
                ((EditHtmlActivity) this.target).closeEditor(false);
                return;
            case 3:
                ((EditHwpActivity) this.target).onBackRequested(true);
                return;
            case 4:
                ((EditIpynbActivity) this.target).hideKeyboard(true);
                return;
            case 5:
                ((EditLargeTextActivity) this.target).applyImeInsets(true);
                return;
            case 6:
                ((EditMdActivity) this.target).handleBack(false);
                return;
            case 7:
                ((EditOfficeActivity) this.target).handleBack(true);
                return;
            case 8:
                ((EditPdfActivity) this.target).onBackRequested();
                return;
            case 9:
                ((EditRtfActivity) this.target).handleBackRequest(true);
                return;
            case 10:
                ((EditXsvActivity) this.target).handleBackPress();
                return;
            // The boolean returned by handleBackPressed is ignored here, unlike in kinds 12 and
            // 14.
            case 11:
                ((FileSelectionController) this.target).handleBackPressed();
                return;
            case 12:
                // The selection controller gets the press first; the folder stack moves only when
                // the controller is null or returns false.
                FolderActivity folderActivity = (FolderActivity) this.target;
                LinkedList pathStack = folderActivity.fragmentStack;
                FileSelectionController fileSelectionController = folderActivity.selectionController;
                if (fileSelectionController == null || !fileSelectionController.handleBackPressed()) {
                    // With zero or one folder on the stack there is no parent to show, so the
                    // activity finishes; an exception from finish is logged and swallowed.
                    if (FileTypeChecks.isEmpty(pathStack) || pathStack.size() == 1) {
                        try {
                            folderActivity.finish();
                            return;
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            return;
                        }
                    }
                    // Index size minus 2 is the second-to-last breadcrumb: with three folders on
                    // the stack, index 1 is selected.
                    folderActivity.binding.breadCrumbsView.selectAt(pathStack.size() - 2);
                    return;
                }
                return;
            case 13:
                FragmentStackManager manager = (FragmentStackManager) this.target;
                if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                    Log.d("FragmentManager", "handleOnBackPressed. PREDICTIVE_BACK = " + true + " fragment manager " + manager);
                }
                BackCallbackBase backCallback = manager.backCallback;
                ArrayList listeners = manager.backStackListeners;
                // The flag brackets executePendingActions(true), so it reads true only while
                // pending actions run from this press.
                manager.handlingBack = true;
                manager.executePendingActions(true);
                manager.handlingBack = false;
                // When pendingBackRecord is set, this branch completes that record and returns
                // without calling popBackStackImmediate or the dispatcher.
                if (manager.pendingBackRecord != null) {
                    if (!listeners.isEmpty()) {
                        LinkedHashSet recordFragments = new LinkedHashSet(FragmentStackManager.fragmentsOf(manager.pendingBackRecord));
                        Iterator listenerIterator = listeners.iterator();
                        while (listenerIterator.hasNext()) {
                            Object listener = listenerIterator.next();
                            if (listener != null) {
                                UnexpectedState.report();
                                return;
                            }
                            Iterator fragmentIterator = recordFragments.iterator();
                            if (fragmentIterator.hasNext()) {
                                Fragment2 fragment = (Fragment2) fragmentIterator.next();
                                throw null;
                            }
                        }
                    }
                    // Clears transitioning on each fragment named by the record's operations
                    // before any effects run; operations without a fragment are skipped.
                    Iterator opIterator = manager.pendingBackRecord.ops.iterator();
                    while (opIterator.hasNext()) {
                        Fragment2 fragment = ((FragmentStateOperation) opIterator.next()).fragment;
                        if (fragment != null) {
                            fragment.transitioning = false;
                        }
                    }
                    // collectEffectControllers receives a one-element list holding the record,
                    // plus the arguments 0 and 1. Each returned controller then prepares and
                    // executes its pending operations, in that order.
                    Iterator controllerIterator = manager.collectEffectControllers(new ArrayList(Collections.singletonList(manager.pendingBackRecord)), 0, 1).iterator();
                    while (controllerIterator.hasNext()) {
                        EffectsController controller = (EffectsController) controllerIterator.next();
                        ArrayList operations = controller.pendingOperations;
                        if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                            Log.d("FragmentManager", "SpecialEffectsController: Completing Back ");
                        }
                        controller.prepareOperations(operations);
                        controller.executeOperations(operations);
                    }
                    // Fragments that still have no root view after the effects ran get their state
                    // refreshed through their state manager.
                    Iterator remainingOps = manager.pendingBackRecord.ops.iterator();
                    while (remainingOps.hasNext()) {
                        Fragment2 fragment = ((FragmentStateOperation) remainingOps.next()).fragment;
                        if (fragment != null && fragment.getView() == null) {
                            manager.stateManagerFor(fragment).refreshState();
                        }
                    }
                    // Clears the record so a later press takes the normal path below, then updates
                    // the callback's enabled state.
                    manager.pendingBackRecord = null;
                    manager.updateBackCallbackEnabled();
                    if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                        Log.d("FragmentManager", "Op is being set to null");
                        Log.d("FragmentManager", "OnBackPressedCallback enabled=" + backCallback.isEnabled() + " for  FragmentManager " + manager);
                        return;
                    }
                    return;
                }
                // With no record, the manager's own callback decides: when it is enabled the stack
                // is popped at once, otherwise the press is forwarded to the back dispatcher.
                if (backCallback.isEnabled()) {
                    if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                        Log.d("FragmentManager", "Calling popBackStackImmediate via onBackPressed callback");
                    }
                    manager.popBackStackImmediate();
                    return;
                }
                if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                    Log.d("FragmentManager", "Calling onBackPressed via onBackPressed callback");
                }
                manager.backDispatcher.onBackPressed();
                return;
            case 14:
                MainActivity mainActivity = (MainActivity) this.target;
                // Precedence here: the selection controller consumes the press first, then any tab
                // other than 0 switches home by clicking the menu_home item, and only on tab 0
                // does the two-press exit apply.
                FileSelectionController fileSelectionController2 = mainActivity.selectionController;
                if (fileSelectionController2 == null || !fileSelectionController2.handleBackPressed()) {
                    if (mainActivity.selectedPosition != 0) {
                        mainActivity.viewBinding.bottomNavigation.findViewById(R.id.menu_home).performClick();
                        return;
                    }
                    // Second press: cancels the toast of the banner shown on the first press,
                    // checking each link of that chain for null, then finishes.
                    if (mainActivity.backPressedOnce) {
                        BannerHolder bannerHolder = mainActivity.closeBanner;
                        if (bannerHolder != null) {
                            ToastHandle toastHandle = bannerHolder.toastHandle;
                            if (toastHandle != null) {
                                Toast toast = toastHandle.toast;
                                if (toast != null) {
                                    toast.cancel();
                                }
                            }
                        }
                        mainActivity.finish();
                        return;
                    }
                    // First press: builds and shows the close banner and sets backPressedOnce. If
                    // the message string is null, no banner is shown, yet the flag is still set.
                    String string = mainActivity.getString(R.string.msg_close_app);
                    if (string != null) {
                        Resources resources = mainActivity.getResources();
                        int backgroundColor = resources.getColor(R.color.closeBackground, null);
                        closeBanner = new BannerHolder(mainActivity);
                        closeBanner.text = string;
                        closeBanner.textColor = mainActivity.getResources().getColor(R.color.closeTextColor, null);
                        closeBanner.gravity = Gravity.CENTER;
                        closeBanner.customStyle = true;
                        closeBanner.textSize = 15.0f;
                        closeBanner.backgroundColor = backgroundColor;
                        // 4 dp is converted to pixels for this display: density 2.0 gives 8, and
                        // density 1.3 gives 5.2, which the int cast truncates to 5.
                        closeBanner.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, mainActivity.getResources().getDisplayMetrics());
                    } else {
                        closeBanner = null;
                    }
                    mainActivity.closeBanner = closeBanner;
                    if (closeBanner != null) {
                        closeBanner.show();
                    }
                    mainActivity.backPressedOnce = true;
                    return;
                }
                return;
            case 15:
                ((ViewComicActivity) this.target).finish();
                return;
            case 16:
                ViewCsvActivity csvActivity = (ViewCsvActivity) this.target;
                // Precedence: an active mode is exited, else an open search is closed, else the
                // activity finishes.
                if (csvActivity.isCellRangeSelecting()) {
                    csvActivity.clearSelection();
                } else if (!csvActivity.binding.appbar.searchview.closeSearch()) {
                    MainControl csvControl = csvActivity.mainControl;
                    if (csvControl == null) {
                        csvActivity.finish();
                    } else {
                        // The reader is aborted before finishing only when the control has one.
                        if (csvControl.getReader() != null) {
                            csvActivity.mainControl.getReader().abortReader();
                        }
                        csvActivity.finish();
                    }
                }
                return;
            case 17:
                ViewDjvuActivity djvuActivity = (ViewDjvuActivity) this.target;
                // An open search closes first, then a selection is cleared along with web view
                // focus; the activity finishes only when neither applied.
                if (!djvuActivity.binding.appbar.searchview.closeSearch()) {
                    if (djvuActivity.selectionController.hasSelection()) {
                        djvuActivity.selectionController.clear();
                        djvuActivity.binding.webView.clearFocus();
                    } else {
                        djvuActivity.finish();
                    }
                }
                return;
            case 18:
                ((ViewEmailMsgActivity) this.target).handleBackPress();
                return;
            case 19:
                ViewOdsActivity odsActivity = (ViewOdsActivity) this.target;
                if (!odsActivity.binding.appbar.searchview.closeSearch()) {
                    odsActivity.finish();
                }
                return;
            case 20:
                ViewOfficeActivity officeActivity = (ViewOfficeActivity) this.target;
                if (officeActivity.hasSelection()) {
                    officeActivity.clearSelection();
                } else {
                    // While search is open, clearSearch runs before closeSearch.
                    if (officeActivity.binding.appbar.searchview.searchOpen) {
                        officeActivity.clearSearch();
                    }
                    if (!officeActivity.binding.appbar.searchview.closeSearch()) {
                        MainControl officeControl = officeActivity.mainControl;
                        if (officeControl == null) {
                            officeActivity.finish();
                        } else {
                            // The control is queried with one action code. A Boolean true result
                            // makes the press fire a second action code instead of leaving, while
                            // null or false aborts any reader and finishes. A non-Boolean value
                            // fails the cast.
                            Object actionValue = officeControl.getActionValue(PGControl.IS_SLIDESHOW, null);
                            if (actionValue != null && (Boolean) actionValue) {
                                officeActivity.mainControl.actionEvent(PGControl.END_SLIDESHOW, null);
                            } else {
                                if (officeActivity.mainControl.getReader() != null) {
                                    officeActivity.mainControl.getReader().abortReader();
                                }
                                officeActivity.finish();
                            }
                        }
                    }
                }
                return;
            case 21:
                ViewPdfActivity pdfActivity = (ViewPdfActivity) this.target;
                try {
                    // A non-empty selection is cleared and consumes the press. An exception while
                    // checking is logged, and the press then falls through to the search and
                    // finish steps.
                    if (FileTypeChecks.isNotEmpty(pdfActivity.binding.pdfView.getSelection())) {
                        pdfActivity.binding.pdfView.clearSelection();
                        return;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                if (!pdfActivity.binding.appbar.searchview.closeSearch()) {
                    pdfActivity.finish();
                }
                return;
            case 22:
                ViewTextActivity textActivity = (ViewTextActivity) this.target;
                // Search first, then the reader's selection, then finish; a null reader counts as
                // having no selection.
                if (!textActivity.binding.appbar.searchview.closeSearch()) {
                    LargeTextReader reader = textActivity.textReader;
                    if (reader != null && reader.hasSelection()) {
                        textActivity.textReader.clearSelection();
                    } else {
                        textActivity.finish();
                    }
                }
                return;
            default:
                // Reached by every kind not listed above. Here the selection is checked before the
                // search, the reverse of kinds 17 and 22.
                ViewXdwActivity xdwActivity = (ViewXdwActivity) this.target;
                if (xdwActivity.selectionController.hasSelection()) {
                    xdwActivity.selectionController.clear();
                } else if (!xdwActivity.binding.appbar.searchview.closeSearch()) {
                    xdwActivity.finish();
                }
                return;
        }
    }

    @Override
    public final void handleOnBackProgressed(BackEventCompat backEvent) {
        switch (this.kind) {
            case 13:
                FragmentStackManager manager = (FragmentStackManager) this.target;
                // Progress messages appear only at the most detailed log level.
                if (FragmentStackManager.isLoggable(Log.VERBOSE)) {
                    Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = " + true + " fragment manager " + manager);
                }
                // Progress is forwarded only while a record is pending; otherwise the event is
                // ignored.
                if (manager.pendingBackRecord != null) {
                    Iterator controllerIterator = manager.collectEffectControllers(new ArrayList(Collections.singletonList(manager.pendingBackRecord)), 0, 1).iterator();
                    while (controllerIterator.hasNext()) {
                        EffectsController controller = (EffectsController) controllerIterator.next();
                        if (FragmentStackManager.isLoggable(Log.VERBOSE)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + backEvent.getProgress());
                        }
                        ArrayList operations = controller.pendingOperations;
                        // Gathers the effects of all pending operations and passes them through
                        // toSet and toList, so an effect shared by two operations receives each
                        // progress event once, together with the controller's container.
                        ArrayList effects = new ArrayList();
                        Iterator operationIterator = operations.iterator();
                        while (operationIterator.hasNext()) {
                            ListUtils.appendTo(((EffectOperation) operationIterator.next()).effects, effects);
                        }
                        List distinctEffects = CollectionUtils.toList((Iterable) CollectionUtils.toSet(effects));
                        int size = distinctEffects.size();
                        for (int i = 0; i < size; i++) {
                            ((EffectCallback) distinctEffects.get(i)).onProgress(backEvent, controller.container);
                        }
                    }
                    Iterator listenerIterator = manager.backStackListeners.iterator();
                    if (listenerIterator.hasNext()) {
                        throw ProcessStateHolder.unexpectedElement(listenerIterator);
                    }
                    return;
                }
                return;
            default:
                super.handleOnBackProgressed(backEvent);
                return;
        }
    }

    @Override
    public final void handleOnBackStarted(BackEventCompat backEvent) {
        switch (this.kind) {
            case 13:
                FragmentStackManager manager = (FragmentStackManager) this.target;
                if (FragmentStackManager.isLoggable(Log.DEBUG)) {
                    Log.d("FragmentManager", "handleOnBackStarted. PREDICTIVE_BACK = " + true + " fragment manager " + manager);
                }
                // prepareBack runs directly, then a PredictiveBackStart for this manager is
                // enqueued with false.
                manager.prepareBack();
                manager.enqueueAction(new PredictiveBackStart(manager), false);
                return;
            default:
                super.handleOnBackStarted(backEvent);
                return;
        }
    }
}
