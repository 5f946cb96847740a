package unnamed;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.activity.BackEventCompat;
import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.ConversionProgressDialog;
import net.telrario.officereader.files.FolderActivity;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.selection.FileSelectionController;

/**
 * One callback class serves many screens. kind picks the branch, and target must be the type that
 * branch casts to, or a ClassCastException follows. Only kind 12 handles the progress, start and
 * cancel events; every other kind falls through to the base class.
 */
public final class BackPressCallback extends OnBackPressedCallback {

    // Selects which screen or component receives the back events
    public final byte kind;
    public final Object target;

    /**
     * Starts disabled, so no back events arrive until it is enabled.
     */
    public BackPressCallback(Object target, byte kind, boolean dummy) {
        super(false);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Starts enabled, so it takes back events as soon as it is registered.
     */
    public BackPressCallback(byte kind, Object target) {
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackProgressed(BackEventCompat backEvent) {
        switch (kind) {
            case 12: {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(2)) {
                    Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                // Nothing is reported while fm.h is null.
                if (fm.h != null) {
                    HashSet<SpecialEffectsController> effects = (HashSet<SpecialEffectsController>) fm.g(new ArrayList<>(
                                    Collections.singletonList(fm.h)),
                            0,
                            1);
                    Iterator<SpecialEffectsController> controllerIterator = effects.iterator();

                    while (controllerIterator.hasNext()) {
                        SpecialEffectsController controller = controllerIterator.next();
                        // These getClass calls only throw NullPointerException when controller or
                        // backEvent is null.
                        controller.getClass();
                        backEvent.getClass();

                        if (FragmentManager.N(2)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + backEvent.getProgress());
                        }

                        // Effects from every pending operation are pooled and the duplicates
                        // dropped, so an effect shared by two operations gets one onProgress call
                        // per event.
                        ArrayList<OperationEffect> awaitingChanges = new ArrayList<>();
                        int count = controller.c.size();

                        int index;
                        for (index = 0; index < count; ++index) {
                            List<OperationEffect> list = ((PendingOperation) controller.c.get(index)).effects;
                            MutableCollections.addAll(list, awaitingChanges);
                        }

                        List<OperationEffect> newList = CollectionUtils.toList((Iterable) CollectionUtils.toSet(awaitingChanges));
                        count = newList.size();

                        for (index = 0; index < count; ++index) {
                            newList.get(index).onProgress(backEvent, controller.a);
                        }
                    }

                    // Any entry in fm.o ends in the exception from IteratorErrors.unexpected,
                    // after every controller has already been given the progress.
                    Iterator<?> listenerIterator = fm.o.iterator();
                    if (listenerIterator.hasNext()) {
                        throw IteratorErrors.unexpected(listenerIterator);
                    }
                }

                // Returning here keeps the base handler from running for kind 12.
                return;
            }
        }
        super.handleOnBackProgressed(backEvent);
    }

    @Override
    public void handleOnBackStarted(BackEventCompat backEvent) {
        switch (kind) {
            case 12: {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(3)) {
                    Log.d("FragmentManager", "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                fm.y();
                fm.z(new BackStartOperation(fm), false);
                return;
            }
        }
        super.handleOnBackStarted(backEvent);
    }

    @Override
    public void handleOnBackCancelled() {
        switch (kind) {
            case 12: {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(3)) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                fm.d();
                return;
            }
        }
        super.handleOnBackCancelled();
    }

    @Override
    public void handleOnBackPressed() {
        // Kinds 1 to 9 differ only in the editor class; all but kind 7 call closeEditor(true).
        switch (kind) {
            case 0: {
                ((ConversionProgressDialog) target).cancel();
                break;
            }
            case 1: {
                EditCodeActivity activity = (EditCodeActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 2: {
                EditHtmlActivity activity = (EditHtmlActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 3: {
                EditHwpActivity activity = (EditHwpActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 4: {
                EditIpynbActivity activity = (EditIpynbActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 5: {
                EditMdActivity activity = (EditMdActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 6: {
                EditOfficeActivity activity = (EditOfficeActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 7: {
                EditPdfActivity activity = (EditPdfActivity) target;
                activity.closeEditor();
                break;
            }
            case 8: {
                EditRtfActivity activity = (EditRtfActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 9: {
                EditXsvActivity activity = (EditXsvActivity) target;
                activity.closeEditor(true);
                break;
            }
            case 10: {
                ((FileSelectionController) target).handleBackPressed();
                break;
            }
            case 11: {
                FolderActivity activity = (FolderActivity) target;
                LinkedList fragmentStack = activity.fragmentStack;
                FileSelectionController ctrl = activity.selectionController;
                // The selection controller gets the first chance; a true result means it used up
                // the press.
                if (!(ctrl != null && ctrl.handleBackPressed())) {
                    // With more than one entry on the stack, the breadcrumb one below the top is
                    // selected, e.g. a stack of 3 selects index 1. An empty or single-entry stack
                    // finishes the activity.
                    if (!StringUtils2.isEmpty(fragmentStack) && fragmentStack.size() != 1) {
                        activity.binding.breadCrumbsView.selectAt(fragmentStack.size() - 2);
                    } else {
                        // A failure from finish is logged, not rethrown.
                        try {
                            activity.finish();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                break;
            }
            case 12: {
                FragmentManager fm = (FragmentManager) target;
                if (FragmentManager.N(3)) {
                    Log.d("FragmentManager", "handleOnBackPressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }

                OnBackPressedCallback backCallback = fm.j;
                ArrayList<?> listeners = fm.o;
                // fm.i is true only while fm.B(true) runs.
                fm.i = true;

                fm.B(true);
                fm.i = false;
                // With fm.h null, fm.U() runs when fm.j is enabled; otherwise the press goes on to
                // fm.g.c().
                if (fm.h == null) {
                    if (backCallback.isEnabled()) {
                        if (FragmentManager.N(3)) {
                            Log.d("FragmentManager", "Calling popBackStackImmediate via onBackPressed callback");
                        }

                        fm.U();
                    } else {
                        if (FragmentManager.N(3)) {
                            Log.d("FragmentManager", "Calling onBackPressed via onBackPressed callback");
                        }
                        fm.g.c();
                    }
                } else {
                    if (!listeners.isEmpty()) {
                        Set<FragmentHost> affectedFragments = new LinkedHashSet<>(FragmentManager.H(fm.h));
                        // A non-null listener logs and returns here, leaving fm.h set and no
                        // controller completed. A null listener throws when there is any affected
                        // fragment.
                        for (Object listener : listeners) {
                            if (listener != null) {
                                AppLogger.logUnexpected();
                                return;
                            }
                            Iterator<FragmentHost> fragmentIterator = affectedFragments.iterator();
                            if (fragmentIterator.hasNext()) {
                                fragmentIterator.next();
                                // A null listener cannot be told about the fragment
                                throw new NullPointerException();
                            }
                        }
                    }

                    // Transitioning flags are cleared on every fragment before the controllers
                    // complete their operations.
                    Iterator<FragmentOp> opIterator = fm.h.a.iterator();

                    FragmentHost fragment;
                    while (opIterator.hasNext()) {
                        FragmentOp op = opIterator.next();
                        fragment = op.fragment;
                        if (fragment != null) {
                            fragment.transitioning = false;
                        }
                    }

                    HashSet<SpecialEffectsController> controllers = (HashSet<SpecialEffectsController>) fm.g(
                            new ArrayList<>(Collections.singletonList(fm.h)), 0, 1);
                    Iterator<SpecialEffectsController> controllerIterator = controllers.iterator();

                    ArrayList<PendingOperation> pendingOperations;
                    while (controllerIterator.hasNext()) {
                        SpecialEffectsController controller = controllerIterator.next();
                        pendingOperations = controller.c;
                        if (FragmentManager.N(3)) {
                            Log.d("FragmentManager", "SpecialEffectsController: Completing Back ");
                        }

                        // Both calls get the same list, read before either runs, and m always runs
                        // before c.
                        controller.m(pendingOperations);
                        controller.c(pendingOperations);
                    }

                    // Only fragments with no container are passed to fm.h(fragment).k() in this
                    // second pass.
                    opIterator = fm.h.a.iterator();

                    while (opIterator.hasNext()) {
                        fragment = opIterator.next().fragment;
                        if (fragment != null && fragment.container == null) {
                            fm.h(fragment).k();
                        }
                    }

                    // fm.h is cleared only after both passes, and fm.l0() runs once it is null.
                    fm.h = null;
                    fm.l0();
                    if (FragmentManager.N(3)) {
                        Log.d("FragmentManager", "Op is being set to null");
                        Log.d("FragmentManager", "OnBackPressedCallback enabled=" + backCallback.isEnabled() + " for  FragmentManager " + fm);
                    }
                }

                break;
            }
            case 13: {
                // A press first goes to the selection. Failing that, it returns to the home tab,
                // or shows the close message. A press after the message finishes the activity.
                MainActivity activity = (MainActivity) target;
                FileSelectionController ctrl = activity.fileSelectionController;
                boolean handled = ctrl != null && ctrl.handleBackPressed();
                if (!handled) {
                    // Any tab other than position 0 goes home through a simulated click on
                    // menu_home instead of exiting.
                    if (activity.selectedPosition != 0) {
                        activity.binding.bottomNavigation.findViewById(R.id.menu_home).performClick();
                    } else if (!activity.tabSwitchPending) {
                        String message = activity.getString(R.string.msg_close_app);
                        StyledToastBuilder builder;
                        // A null message shows no toast, but tabSwitchPending is still set, so the
                        // next press finishes.
                        if (message != null) {
                            int bgColor = activity.getResources().getColor(R.color.closeBackground, null);
                            int textColor = activity.getResources().getColor(R.color.closeTextColor, null);
                            builder = new StyledToastBuilder(activity);
                            builder.text = message;
                            builder.textColor = textColor;
                            builder.gravity = Gravity.CENTER;
                            builder.textBold = true;
                            builder.textSize = 15F;
                            builder.backgroundColor = bgColor;
                            // 4 dp converted to pixels for the current density, e.g. 8 px at
                            // density 2.0.
                            builder.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, activity.getResources().getDisplayMetrics());
                        } else {
                            builder = null;
                        }

                        activity.pendingCallback = builder;
                        if (builder != null) {
                            builder.show();
                        }

                        activity.tabSwitchPending = true;
                    } else {
                        // Any link in this chain can be null, so the toast is cancelled only when
                        // all of them exist.
                        if (activity.pendingCallback != null && activity.pendingCallback.styledToast != null && activity.pendingCallback.styledToast.toast != null) {
                            activity.pendingCallback.styledToast.toast.cancel();
                        }

                        activity.finish();
                    }
                }
                break;
            }
            case 14: {
                ((ViewComicActivity) target).finish();
                break;
            }
            case 15: {
                ViewCsvActivity activity = (ViewCsvActivity) target;
                // The selection comes first, then the search view; the reader, when present, is
                // aborted before finishing.
                if (activity.isSelectionActive()) {
                    activity.clearSelection();
                } else if (!activity.binding.appbar.searchview.handleBack()) {
                    MainControl mainControl = activity.mainControl;
                    if (mainControl == null) {
                        activity.finish();
                    } else {
                        if (mainControl.getReader() != null) {
                            activity.mainControl.getReader().abortReader();
                        }
                        activity.finish();
                    }
                }
                break;
            }
            case 16: {
                ViewDjvuActivity activity = (ViewDjvuActivity) target;
                // Here the search view is checked before the selection, the reverse of kind 15.
                if (!activity.binding.appbar.searchview.handleBack()) {
                    if (activity.hasActiveSelection()) {
                        activity.selectionController.clear();
                        activity.binding.webView.clearFocus();
                    } else {
                        activity.finish();
                    }
                }
                break;
            }
            case 17: {
                ViewEmailMsgActivity activity = (ViewEmailMsgActivity) target;
                activity.handleBackPress();
                break;
            }
            case 18: {
                ViewOdsActivity activity = (ViewOdsActivity) target;
                if (!activity.binding.appbar.searchview.handleBack()) {
                    activity.finish();
                }
                break;
            }
            case 19: {
                ViewOfficeActivity activity = (ViewOfficeActivity) target;
                if (activity.hasActiveSelection()) {
                    activity.clearSelections();
                } else {
                    // An open search is cleared before handleBack is asked.
                    if (activity.binding.appbar.searchview.searchOpen) {
                        activity.clearSearch();
                    }

                    if (!activity.binding.appbar.searchview.handleBack()) {
                        MainControl mainControl = activity.mainControl;
                        if (mainControl == null) {
                            activity.finish();
                            break;
                        }

                        // A Boolean true routes the press to actionEvent and keeps the activity
                        // open. A non-null value of another type throws ClassCastException.
                        Object value = mainControl.getActionValue(1358954496, null);
                        if (value != null && (Boolean) value) {
                            activity.mainControl.actionEvent(1358954498, null);
                        } else {
                            if (activity.mainControl.getReader() != null) {
                                activity.mainControl.getReader().abortReader();
                            }
                            activity.finish();
                        }
                    }
                }
                break;
            }
            case 20: {
                ViewPdfActivity activity = (ViewPdfActivity) target;
                // A failure reading or clearing the selection is logged, and the press falls
                // through to the search view and finish.
                try {
                    String selected = activity.binding.pdfView.getSelection();
                    if (StringUtils2.isNotEmpty(selected)) {
                        activity.binding.pdfView.clearSelection();
                        // A non-empty selection uses up the press.
                        break;
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                if (!activity.binding.appbar.searchview.handleBack()) {
                    activity.finish();
                }
                break;
            }
            default: {
                // Every kind not listed above, including negatives and 21 and up, is treated as
                // ViewXdwActivity.
                ViewXdwActivity activity = (ViewXdwActivity) target;
                if (activity.selectionController.hasSelection()) {
                    activity.selectionController.clear();
                } else if (!activity.binding.appbar.searchview.handleBack()) {
                    activity.finish();
                }
            }
        }
    }
}
